/*
 * Holds one immutable snapshot of seekbar state: millisecond times, seeking flags, ad roll markers
 * and title state.
 */
package de.renmezo.oasisplayer.oasisui.seekbar

/**
 * All fields have defaults, so SeekbarState() is a hidden bar with zero times and no markers.
 */
data class SeekbarState(
    val isVisible: Boolean = false,
    val progressMillis: Long = 0,
    val durationMillis: Long = 0,
    val bufferProgressMillis: Long = 0,
    val isUserSeeking: Boolean = false,
    val isSeeking: Boolean = false,
    val isUserSeekingByKey: Boolean = false,
    val seekHeadPositionMillis: Long = 0,
    val adRollMarkers: List<Int> = listOf(),
    val videoTitleState: VideoTitleState = VideoTitleState()
)
