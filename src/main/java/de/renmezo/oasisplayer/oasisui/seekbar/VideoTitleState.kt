/*
 * Holds a video title and its visibility, which by default is hidden with an empty title.
 */
package de.renmezo.oasisplayer.oasisui.seekbar

data class VideoTitleState(
    val isVisible: Boolean = false,
    val title: String = ""
)
