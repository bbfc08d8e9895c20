/*
 * Draws the middle row of the video-on-demand player controls: a centred play/pause button, a pair
 * of side buttons, and an optional info label beneath it. One composable builds everything inside
 * a ConstraintLayout, and the side buttons and label are positioned relative to the play/pause
 * button. A flag chooses the side buttons: either previous/next playlist buttons or
 * backward/forward jump buttons. User actions are not handled here; they are passed outward
 * through the publisher callbacks the caller supplies. Two previews render the playlist-flag
 * settings under the app theme.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.PlayPauseButton
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsAction
import de.renmezo.oasisplayer.oasisui.vod.PlaylistAction
import de.renmezo.oasisplayer.oasisui.vod.PlaylistState
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * Stateless composable whose output depends only on its arguments; every default produces a
 * loading spinner with no-op callbacks. Nothing is remembered between recompositions, so the
 * caller must pass fresh state for the buttons to change.
 */
@Composable
internal fun VodMiddleControls(modifier: Modifier = Modifier,
                      playPauseState: PlayPauseState = PlayPauseState.ShowLoading,
                      playPausePublisher: (PlayPauseAction) -> Unit = {},
                      playlistState: PlaylistState = PlaylistState(),
                      playlistActionPublisher: (PlaylistAction) -> Unit = {},
                      jumpControlsActionPublisher: (JumpControlsAction) -> Unit = {},
                      showPlaylistButtons: Boolean = true,
                      infoText: String? = null,
                      position: Double = 0.0,
                      duration: Double = 0.0,
                      controlsState: ControlsState = ControlsState(),
                      scrollBottomPublisher: (Pair<Boolean, Int>) -> Unit = {}) {
    // Sizes and paddings come from the composition-local dimensions, so the caller's surrounding
    // provider sets the scale of every element here.
    val dimens = LocalDimensions.current
    // fillMaxSize lets the play/pause button's parent constraints centre it in the full area
    // handed to this row.
    ConstraintLayout(modifier = modifier.fillMaxSize(), content = {
        val (playPauseButton, infoLabel, leftButton, rightButton) = createRefs()
        PlayPauseButton(
            modifier = Modifier
                .width(dimens.playPauseButtonSize)
                .height(dimens.playPauseButtonSize)
                .constrainAs(playPauseButton) {
                    // Linking both horizontal and both vertical edges to the parent centres the
                    // button on each axis.
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }, playPauseState, playPausePublisher)

        if (showPlaylistButtons) {
            // Playlist buttons appear only when the playlist is visible and the play/pause button
            // is not Hidden, so they never float around an empty centre.
            if (playlistState.isVisible && playPauseState != PlayPauseState.Hidden) {
                // The button is both disabled and faded when there is no previous item; the click
                // guard repeats the hasPrevious check.
                IconButton(
                    onClick = {
                        if (playlistState.hasPrevious) {
                            // The action is published before the scroll request, so listeners
                            // receive the track change first.
                            playlistActionPublisher(PlaylistAction.PlayPrevious)
                            // With no current playlist index, no scroll request is sent. For
                            // example, if the index is 3, the pair (true, 2) is published.
                            controlsState.playlistIndex?.let { currentIndex ->
                                scrollBottomPublisher(true to currentIndex - 1)
                            }
                        }
                    }, enabled = playlistState.hasPrevious,
                    modifier = Modifier
                        .constrainAs(leftButton) {
                            top.linkTo(playPauseButton.top)
                            bottom.linkTo(playPauseButton.bottom)
                            // The gap equals half the play/pause button's size, so a 64dp button
                            // leaves a 32dp gap on this side.
                            end.linkTo(
                                playPauseButton.start, margin = dimens.playPauseButtonSize.div(2)
                            )
                        }
                        .alpha(if (playlistState.hasPrevious) 1f else 0.28f).testTag("leftButton")) {
                    // Both skip icons are forced to their dimension with requiredSize, which
                    // ignores the IconButton's own size limits.
                    Icon(
                        painter = painterResource(R.drawable.ic_skip_previous),
                        contentDescription = "Back",
                        modifier = Modifier.requiredSize(dimens.skipPreviousDimens),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }

                IconButton(
                    onClick = {
                        if (playlistState.hasNext) {
                            // This mirrors the previous button: publish PlayNext, then ask for a
                            // scroll to the following index.
                            playlistActionPublisher(PlaylistAction.PlayNext)
                            // If the index is 3, the published pair is (true, 4). The new index is
                            // not checked against the playlist length here.
                            controlsState.playlistIndex?.let { currentIndex ->
                                scrollBottomPublisher(true to currentIndex + 1)
                            }
                        }
                    },
                    enabled = playlistState.hasNext,
                    modifier = Modifier
                        .constrainAs(rightButton) {
                            top.linkTo(playPauseButton.top)
                            bottom.linkTo(playPauseButton.bottom)
                            // This uses the same half-button margin as the left button, so both
                            // buttons sit at equal distances from the centre.
                            start.linkTo(
                                playPauseButton.end, margin = dimens.playPauseButtonSize.div(2)
                            )
                        }
                        .alpha(if (playlistState.hasNext) 1f else 0.28f).testTag("rightButton")
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_skip_next),
                        contentDescription = "Next",
                        modifier = Modifier.requiredSize(dimens.skipNextDimens),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
        } else {
            // The jump-back button is shown only after playback has moved past zero. At position
            // 0.0 only the forward button can appear.
            if (position > 0.0) {
                IconButton(
                    onClick = { jumpControlsActionPublisher(JumpControlsAction.Backward(isFromTapping = false)) },
                    modifier = Modifier
                        .constrainAs(leftButton) {
                            top.linkTo(playPauseButton.top)
                            bottom.linkTo(playPauseButton.bottom)
                            // Unlike the playlist buttons, the jump buttons touch the play/pause
                            // button with no margin.
                            end.linkTo(playPauseButton.start)
                        }
                        .testTag("leftButton")) {
                    Icon(
                        painter = painterResource(R.drawable.ic_jump_back),
                        contentDescription = "Skip Back",
                        modifier = Modifier.requiredSize(dimens.skipPreviousDimens),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }

            // The forward button shows while position is strictly below duration. If both are 0.0,
            // neither jump button is drawn; for example, position 10 000 with duration 40 000
            // shows both.
            if (position < duration) {
                IconButton(
                    onClick = { jumpControlsActionPublisher(JumpControlsAction.Forward(isFromTapping = false)) },
                    modifier = Modifier
                        .constrainAs(rightButton) {
                            top.linkTo(playPauseButton.top)
                            bottom.linkTo(playPauseButton.bottom)
                            start.linkTo(playPauseButton.end)
                        }
                        .testTag("rightButton")
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_jump_for),
                        contentDescription = "Skip Forward",
                        modifier = Modifier.requiredSize(dimens.skipNextDimens),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }

        }

        infoText?.takeIf {
            // Null, empty and whitespace-only text all skip the label entirely, so no empty
            // rounded box is drawn.
            it.isNotBlank()
        }?.let { text ->
            Box(
                modifier = Modifier.wrapContentSize().clip(RoundedCornerShape(dimens.infoTextRadius))
                    .background(colorResource(id = R.color.info_label_background_color))
                    .padding(dimens.infoTextPadding)
                    .constrainAs(infoLabel) {
                        // The label hangs directly below the play/pause button and is centred
                        // horizontally across the parent.
                        top.linkTo(playPauseButton.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The test tag stays the same whatever text is shown, so UI tests find the label
                // by tag rather than by content.
                Text(
                    modifier = Modifier
                        .wrapContentSize()
                        .testTag("castInfoLabel"),
                    text = text,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    })
}

/**
 * This preview disables the playlist flag. With position 10 000 and duration 40 000, both jump
 * buttons and the label are shown.
 */
@Preview
@Composable
fun VodMiddleControlsPreview() {
    OasisTheme {
        VodMiddleControls(
            playPauseState = PlayPauseState.ShowLoading,
            infoText = "Now Playing",
            showPlaylistButtons = false,
            duration = 40_000.0,
            position = 10_000.0,
            playlistState = PlaylistState(
                isVisible = true, hasPrevious = true, hasNext = true
            )
        )
    }
}

/**
 * This preview enables the playlist flag but keeps the default playlist state, so whether the side
 * buttons appear depends on that default.
 */
@Preview
@Composable
fun VodMiddleControlsWithJumpButtonsPreview() {
    OasisTheme {
        // The trailing empty lambda binds to the last parameter, scrollBottomPublisher.
        VodMiddleControls(
            playPauseState = PlayPauseState.ShowLoading,
            infoText = "Now Playing",
            showPlaylistButtons = true,
            duration = 40_000.0,
            position = 10_000.0
        ) { }
    }
}
