/*
 * Draws the fullscreen button on non-TV devices unless the configuration hides it. While the user
 * is seeking, the button fades according to the seek thumbnail's horizontal screen position. The
 * button receives the controls publisher for its actions and the current fullscreen flag from the
 * controls state.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

import de.renmezo.oasisplayer.oasisui.compose.Dimensions
import de.renmezo.oasisplayer.oasisui.compose.FullscreenButton
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState

internal class VodControlsFullscreenContent(
    private val isTv: Boolean,
    private val configurationState: OasisControlsView.Configuration,
    private val thumbnailState: ThumbnailState,
    private val isUserSeeking: Boolean,
    private val dimens: Dimensions,
    private val controlsState: ControlsState,
    private val controlsPublisher: (ControlsAction) -> Unit,
) {

    @Composable
    operator fun BoxScope.invoke() {
        if (!isTv && !configurationState.hideFullscreenButton) {
            // While seeking, alpha drops by 0.04 for each unit of screenXPosition beyond 70. At 80
            // the clamped diff is 10, so alpha is 1 - 10*4/100 = 0.6, and at 95 it reaches 0. At
            // or below 70 it stays 1.
            val alpha = when {
                isUserSeeking -> {
                    val step = 70
                    val positionDiff = (thumbnailState.screenXPosition - step).toFloat()
                    val positionPercentage = positionDiff.coerceIn(0f, 100f)
                    1f - positionPercentage * 4f / 100
                }
                else -> 1f
            }
            FullscreenButton(
                modifier = Modifier
                    .alpha(alpha),
                controlsPublisher = controlsPublisher,
                fullscreenIconSize = dimens.fullscreenIconSize,
                isFullscreen = controlsState.isFullscreen,
            )
        }
    }
}
