/*
 * Builds the lambda that fills the controls row, and isTv picks the branch each time that lambda
 * composes. Off TV, the middle VOD controls get the play/pause and playlist states with their
 * publishers, plus the jump publisher. They also receive values read from the controls state and a
 * callback that writes scroll requests into two shared delegated states. On TV, only the TV
 * play/pause button is shown.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.renmezo.oasisplayer.oasisui.compose.Dimensions
import de.renmezo.oasisplayer.oasisui.compose.tv.TvPlayPauseButton
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsAction
import de.renmezo.oasisplayer.oasisui.vod.PlaylistAction
import de.renmezo.oasisplayer.oasisui.vod.PlaylistState
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState

/**
 * Row content showing [VodMiddleControls] on non-TV devices and a [TvPlayPauseButton] on TV.
 *
 * The scroll state callback is kept under `remember`, keyed on the two delegated states it writes.
 */
internal fun MiddleOrTvPlayPauseContent(
    isTv: Boolean,
    bottomContainerMargin: Float,
    dimens: Dimensions,
    playPauseState: PlayPauseState,
    playPausePublisher: (PlayPauseAction) -> Unit,
    playlistState: PlaylistState,
    playlistActionPublisher: (PlaylistAction) -> Unit,
    jumpControlsActionPublisher: (JumpControlsAction) -> Unit,
    configurationState: OasisControlsView.Configuration,
    controlsState: ControlsState,
    shouldScrollToSelectedItemDelegate: MutableState<Boolean>,
    scrollItemIndexDelegate: MutableIntState,
    tvPlayPauseState: TvPlayPauseState
): @Composable RowScope.() -> Unit = {
    if (!isTv) {
        // The Float margin is read as dp, not pixels. For example, a margin of 16f plus a timeline
        // padding of 8.dp gives 24.dp of bottom padding.
        val bottomContainerMarginDp = bottomContainerMargin.dp
        // A null position or duration is passed on as 0.0, so the middle controls always get a
        // number.
        VodMiddleControls(
            modifier = Modifier.padding(
                bottom = bottomContainerMarginDp + dimens.oasisTimelineBottomPadding
            ),
            playPauseState,
            playPausePublisher,
            playlistState,
            playlistActionPublisher,
            jumpControlsActionPublisher,
            configurationState.showPlaylistButtons,
            controlsState.infoText,
            controlsState.position ?: 0.0,
            controlsState.duration ?: 0.0,
            controlsState,
            remember(shouldScrollToSelectedItemDelegate, scrollItemIndexDelegate) {
                // Each call sets the scroll flag from the pair's first value and the item index
                // from its second. remember builds a new instance only when one of the two
                // delegate objects is replaced.
                ScrollStateUpdater(
                    shouldScrollToSelectedItemDelegate, scrollItemIndexDelegate
                )
            }
        )
    } else {
        // This branch uses tvPlayPauseState alone and ignores every other parameter.
        TvPlayPauseButton(tvPlayPauseState)
    }
}
