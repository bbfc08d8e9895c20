/*
 * Holds whether the playlist buttons are visible and which skip directions are allowed.
 */
package de.renmezo.oasisplayer.oasisui.vod

data class PlaylistState(
    val isVisible: Boolean = false,

    val hasNext: Boolean = false,
    val hasPrevious: Boolean = false,
)
