/*
 * Holds a swipe's start state, target state and progress fraction between them.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

data class SwipeProgress<T>(
    val from: T,
    val to: T,
    val fraction: Float
)
