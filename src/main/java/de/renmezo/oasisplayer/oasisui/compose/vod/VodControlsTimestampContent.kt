/*
 * Draws the VOD timestamp, kept out of focus, and fades it in relation to the seek thumbnail's
 * position while the user seeks; on TV it is hidden during seeking.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState

internal class VodControlsTimestampContent(
    private val isTv: Boolean,
    private val isUserSeeking: Boolean,
    private val thumbnailState: ThumbnailState,
    private val controlsState: ControlsState,
) {

    @Composable
    operator fun RowScope.invoke() {
        // This works opposite to the fullscreen fade: alpha grows by 0.04 for each unit of
        // screenXPosition beyond 20. At 30 it is 10*4/100 = 0.4, and at 45 it reaches 1. At or
        // below 20 it is 0.
        val alpha = when {
            isTv && isUserSeeking -> 0f
            isUserSeeking -> {
                val step = 20
                val positionDiff = (thumbnailState.screenXPosition - step).toFloat()
                val positionPercentage = positionDiff.coerceIn(0f, 100f)
                positionPercentage * 4f / 100
            }
            else -> 1f
        }

        VodTimestampUi(
            modifier = Modifier
                .focusable(false)
                .alpha(alpha),
            state = controlsState,
            isTv = isTv,
        )
    }
}
