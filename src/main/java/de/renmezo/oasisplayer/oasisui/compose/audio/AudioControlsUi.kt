/*
 * Builds the audio-mode player controls by filling the slots of the shared ControlsUi layout: the
 * caller's action bar at the top, play/pause with info text in the middle, and a bottom bar
 * holding the now-playing title and an optional fullscreen button. The same state, configuration
 * and publishers flow down into each slot, and the two previews render it at default and landscape
 * sizes.
 */
package de.renmezo.oasisplayer.oasisui.compose.audio

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.ControlsUi
import de.renmezo.oasisplayer.oasisui.compose.FullscreenButton
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.vod.VodControls
import de.renmezo.oasisplayer.oasisui.compose.vod.VodMiddleControls
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * Every parameter except state has a default: play/pause starts in ShowLoading and both publishers
 * are no-ops, so the controls can be drawn without any handlers, as the previews do.
 * bottomContainerMargin is used in two places: it is added to the timeline margin below the middle
 * controls and also passed to VodControls.
 */
@ExperimentalAnimationApi
@Composable
internal fun AudioControlsUi(
    modifier: Modifier = Modifier,
    state: ControlsState,
    configuration: OasisControlsView.Configuration = OasisControlsView.Configuration(),
    playPauseState: PlayPauseState = PlayPauseState.ShowLoading,
    playPausePublisher: (PlayPauseAction) -> Unit = {},
    controlsPublisher: (ControlsAction) -> Unit = {},
    actionBarContent: @Composable RowScope.() -> Unit = { },
    bottomContainerMargin: Dp = 0.dp,
) {
    ControlsUi(
        modifier = modifier,
        mobileTopControlsContent = actionBarContent,
        middleControlsContent = {
            VodMiddleControls(
                modifier = Modifier.padding(bottom = bottomContainerMargin + dimensionResource(id = R.dimen.oasisTimelineMarginBottom)),
                playPauseState = playPauseState,
                playPausePublisher = playPausePublisher,
                infoText = state.infoText
            )
        },
        controlsContent = {
            VodControls(timestampContent = {
                // Title is shown only when the current content has one; subtitle is appended if present
                state.nowPlaying?.title?.let { title ->
                    var text = title

                    // The subtitle is joined with " - ", so title "Song" and subtitle "Live"
                    // display "Song - Live". A subtitle without a title shows nothing.
                    state.nowPlaying?.subtitle?.let { subtitle ->
                        text += " - $subtitle"
                    }

                    // The "audioTitle" test tag lets UI tests find this text.
                    Text(
                        modifier = Modifier.testTag("audioTitle"),
                        text = text,
                        color = MaterialTheme.colorScheme.tertiary,
                        textAlign = TextAlign.Start,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }, fullscreenButtonContent = {
                if (!configuration.hideFullscreenButton) {
                    // The button reads isFullscreen from state to pick its look, and sends its
                    // actions through controlsPublisher.
                    FullscreenButton(
                        fullscreenIconSize = dimensionResource(id = R.dimen.fullscreen_icon_size),
                        isFullscreen = state.isFullscreen,
                        controlsPublisher = controlsPublisher
                    )
                }
            }, bottomContainerMargin = bottomContainerMargin)
        },
    )
}

/**
 * Renders with an empty ControlsState and the default parameters, so play/pause shows its loading
 * state.
 */
@ExperimentalAnimationApi
@Preview
@Composable
fun AudioControlsUiPreview() {
    OasisTheme {
        AudioControlsUi(
            state = ControlsState(),
        )
    }
}

/**
 * Same setup at a 723x404 dp size to check the landscape layout.
 */
@ExperimentalAnimationApi
@Preview(widthDp = 723, heightDp = 404)
@Composable
fun AudioControlsUiLandscapePreview() {
    OasisTheme {
        AudioControlsUi(
            state = ControlsState(),
        )
    }
}
