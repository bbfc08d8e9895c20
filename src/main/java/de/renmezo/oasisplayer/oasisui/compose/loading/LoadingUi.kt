/*
 * Draws the player's loading state: the middle controls in their loading form, plus an optional
 * fullscreen toggle in the bottom-end corner. Both pieces take their spacing from LocalDimensions,
 * so this must run inside a composition that provides it. Taps on the fullscreen button go out
 * through controlsPublisher.
 */
package de.renmezo.oasisplayer.oasisui.compose.loading

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.oasisui.compose.FullscreenButton
import de.renmezo.oasisplayer.oasisui.compose.vod.VodMiddleControls
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.widget.control.PlayPauseState

@Composable
fun LoadingUi(
    bottomContainerMargin: Dp = 0.dp,
    isFullscreen: Boolean = false,
    configurationState: OasisControlsView.Configuration = OasisControlsView.Configuration(),
    controlsPublisher: (ControlsAction) -> Unit = {}
) {
    val dimensions = LocalDimensions.current
    // The bottom padding adds the caller's margin to the timeline offset, so a margin of 8.dp
    // moves the controls up by 8.dp.
    VodMiddleControls(
        Modifier.padding(bottom = dimensions.oasisTimelineBottomPadding + bottomContainerMargin),
        PlayPauseState.ShowLoading
    )
    // When the configuration hides the button, only the middle controls are drawn.
    if (!configurationState.hideFullscreenButton) {
        // The box's bottom padding starts from the same offset the middle controls use, then adds
        // the large and tiny gaps.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    end = dimensions.mediumPadding,
                    bottom = dimensions.largePadding + bottomContainerMargin + dimensions.oasisTimelineBottomPadding + dimensions.tinyPadding
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Alignment.BottomEnd overrides the box's TopStart content alignment for this button.
            FullscreenButton(
                modifier = Modifier.align(Alignment.BottomEnd),
                fullscreenIconSize = dimensions.fullscreenIconSize,
                isFullscreen = isFullscreen,
                controlsPublisher = controlsPublisher
            )
        }
    }
}

@Preview
@Composable
fun LoadingUiPreview() {
    LoadingUi(
        configurationState = OasisControlsView.Configuration(
            hideFullscreenButton = true
        )
    )
}

@Preview
@Composable
fun LoadingUiWithFullscreenButtonPreview() {
    LoadingUi()
}

@Preview
@Composable
fun LoadingUiFullscreenPreview() {
    LoadingUi(isFullscreen = true)
}
