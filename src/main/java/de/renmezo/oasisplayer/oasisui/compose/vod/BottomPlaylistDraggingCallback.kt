/*
 * Adapts a one-argument Boolean callback by passing the shared MutableState and the new flag to
 * setBottomPlaylistDragging on each call.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.runtime.MutableState

internal class BottomPlaylistDraggingCallback(
    private val isBottomPlaylistDragging: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(isDragging: Boolean) {
        setBottomPlaylistDragging(isBottomPlaylistDragging, isDragging)
    }
}
