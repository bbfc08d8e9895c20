/*
 * Shows the seek preview thumbnail with an elapsed-time label, only while the user is seeking and
 * no ad is playing.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import android.text.format.DateUtils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState

internal class VodControlsThumbnailContent(
    private val isUserSeeking: Boolean,
    private val controlsState: ControlsState,
    private val thumbnailState: ThumbnailState,
    private val isTv: Boolean,
    private val seekHeadPositionMillis: Long,
) {

    @Composable
    operator fun RowScope.invoke() {
        if (isUserSeeking && !controlsState.isAd) {
            val positionSeconds = thumbnailState.position.toLong()
            // On TV, a preview at second 0 is hidden while the seek head is elsewhere. For
            // example, thumbnail position 0 with seekHeadPositionMillis 5000 hides it, while both
            // at 0 still shows it.
            val previewFrameZeroMins = isTv && positionSeconds == 0L && seekHeadPositionMillis != 0L
            if (!previewFrameZeroMins) {
                SeekThumbnail(thumbnailState, DateUtils.formatElapsedTime(positionSeconds))
            }
        }
    }
}
