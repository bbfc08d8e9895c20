/*
 * Builds the control overlay shown while an ad plays, by filling the slots of the shared
 * ControlsUi layout with ad-specific pieces. A central play/pause button sends its actions to
 * playPausePublisher, while the fullscreen button reports to controlsPublisher. The bottom
 * controls row combines an ad seek bar, an ad timestamp and the fullscreen button. Everything is
 * derived from the ControlsState passed in on each recomposition, so the composable keeps no state
 * of its own.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import de.renmezo.oasisplayer.oasisui.compose.ControlsUi
import de.renmezo.oasisplayer.oasisui.compose.FullscreenButton
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.PlayPauseButton
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * Fills the top, middle and bottom slots of ControlsUi. isTv both hides the fullscreen button and
 * is forwarded to AdTimestampUi. The action bar content goes only into the mobile top slot.
 */
@Composable
internal fun AdControlsUi(
    modifier: Modifier = Modifier,
    state: ControlsState,
    playPauseState: PlayPauseState,
    configuration: OasisControlsView.Configuration = OasisControlsView.Configuration(),
    playPausePublisher: (action: PlayPauseAction) -> Unit = {},
    controlsPublisher: (action: ControlsAction) -> Unit = { },
    actionBarContent: @Composable RowScope.() -> Unit = { },
    isTv: Boolean
) {

    // Read once from the composition local so the play/pause and fullscreen sizes follow the
    // dimensions provided by the surrounding theme.
    val dimensions = LocalDimensions.current

    // Position and duration keep their nullability when converted to Float, so an unknown value
    // stays null instead of becoming zero.
    val progressSecsFloat: Float? = state.position?.toFloat()
    val durationSecsFloat: Float? = state.duration?.toFloat()

    ControlsUi(
        modifier = modifier,
        mobileTopControlsContent = actionBarContent,
        middleControlsContent = {
            PlayPauseButton(
                modifier = Modifier
                    .width(dimensions.playPauseButtonSize)
                    .height(dimensions.playPauseButtonSize),
                playPauseState = playPauseState,
                playPausePublisher = playPausePublisher
            )
        },
        controlsContent = {
            AdControls(
                progressBarContent = {
                    if (progressSecsFloat != null && durationSecsFloat != null) {
                        // Drawn only when both values are known, so a null position or duration
                        // leaves the progress slot empty rather than showing a bar with a guessed
                        // range.
                        AdSeekBar(
                            progressSecsFloat = progressSecsFloat,
                            durationSecsFloat = durationSecsFloat
                        )
                    }
                },
                timestampContent = {
                    AdTimestampUi(state = state, isTv = isTv)
                },
                fullscreenButtonContent = {
                    if (isTv || configuration.hideFullscreenButton) {
                        //ignore
                    } else {
                        // Reached only off TV and when the configuration does not hide it, so
                        // passing isTv = true suppresses the button whatever the configuration
                        // says.
                        FullscreenButton(
                            controlsPublisher = controlsPublisher,
                            fullscreenIconSize = dimensions.fullscreenIconSize,
                            isFullscreen = state.isFullscreen
                        )
                    }
                }
            )

        }
    )
}


/**
 * Renders the mobile layout with a default ControlsState and the pause icon showing.
 */
@Preview
@Composable
fun AdControlsUiSingleAdPreview() {
    OasisTheme {
        AdControlsUi(
            state = ControlsState(),
            playPauseState = PlayPauseState.ShowPause,
            isTv = false
        )
    }
}

@Preview
@Composable
fun AdControlsUiMultipleAdsPreview() {
    OasisTheme {
        AdControlsUi(
            state = ControlsState(),
            playPauseState = PlayPauseState.ShowPause,
            isTv = false
        )
    }
}

/**
 * Same arguments as the mobile preview but with isTv = true, so the fullscreen button is absent.
 */
@Preview
@Composable
fun AdControlsUiSingleAdTvPreview() {
    OasisTheme {
        AdControlsUi(
            state = ControlsState(),
            playPauseState = PlayPauseState.ShowPause,
            isTv = true
        )
    }
}

@Preview
@Composable
fun AdControlsUiMultipleAdsTvPreview() {
    OasisTheme {
        AdControlsUi(
            state = ControlsState(),
            playPauseState = PlayPauseState.ShowPause,
            isTv = true
        )
    }
}
