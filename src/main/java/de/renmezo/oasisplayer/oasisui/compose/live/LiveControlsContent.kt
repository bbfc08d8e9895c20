/*
 * Chooses which control widgets fill the middle of the live player row and passes state and event
 * callbacks down to them. The touch path reads the live-edge flag and info text from
 * ControlsState. The TV path ignores that and reads only TvPlayPauseState.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.tv.TvPlayPauseButton
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState

// Middle controls on touch devices, a single play/pause button on TV.
@Composable
internal fun RowScope.LiveControlsContent(
    isTv: Boolean,
    bottomContainerMargin: Float,
    state: ControlsState,
    playPauseState: PlayPauseState,
    playPausePublisher: (PlayPauseAction) -> Unit,
    controlsPublisher: (ControlsAction) -> Unit,
    tvPlayPauseState: TvPlayPauseState,
) {
    if (!isTv) {
        // Bottom padding is the caller's margin taken as dp plus the timeline bottom margin, so a
        // margin of 16 with an 8dp dimension gives 24dp. The back-to-live button shows only while
        // the state is off the live edge.
        LiveMiddleControls(
            modifier = Modifier.padding(
                bottom = bottomContainerMargin.dp + dimensionResource(R.dimen.oasisTimelineMarginBottom).value.dp,
            ),
            playPauseState = playPauseState,
            playPausePublisher = playPausePublisher,
            controlsPublisher = controlsPublisher,
            showBackToLiveButton = !state.isLiveEdge,
            infoText = state.infoText,
        )
    } else {
        // On TV the button reads only tvPlayPauseState, so bottomContainerMargin, playPauseState
        // and both publishers have no effect here.
        TvPlayPauseButton(playPauseState = tvPlayPauseState)
    }
}
