/*
 * Draws the player's play/pause control for the given PlayPauseState. Hidden gives an empty Box,
 * ShowLoading gives a spinner, and every other state gives a clickable icon. A click only sends
 * PlayPauseAction.Click through the publisher callback and never changes the state here, so the
 * caller must pass a new state back in to change the icon. Each branch sets a test tag naming what
 * is shown. Preview functions render each state in light and night mode.
 */
package de.renmezo.oasisplayer.oasisui.compose

import android.content.res.Configuration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState

@Composable
internal fun PlayPauseButton(
    modifier: Modifier = Modifier,
    playPauseState: PlayPauseState,
    playPausePublisher: (PlayPauseAction) -> Unit = {},
) {
    val dimensions = LocalDimensions.current
    when (playPauseState) {
        PlayPauseState.Hidden -> {
            // The empty Box still takes the caller's modifier, so any size or placement it sets
            // keeps its space while nothing is drawn.
            Box(modifier = modifier)
        }
        PlayPauseState.ShowLoading -> {
            // The loading spinner is inset by tinyPadding from the current LocalDimensions and has
            // no click handler, so taps do nothing while loading.
            CircularProgressIndicator(
                modifier = modifier
                    .padding(dimensions.tinyPadding)
                    .testTag("loading")
            )
        }
        else -> {
            // This branch covers all states other than Hidden and ShowLoading, including ShowPlay.
            IconButton(
                onClick = { playPausePublisher(PlayPauseAction.Click) },
                modifier = modifier.testTag("playPauseButton")) {
                // The tint is Unspecified, so the drawable's own colors are drawn unchanged, and
                // the null contentDescription gives the icon no spoken label.
                Icon(
                    painter = painterResource(
                        when (playPauseState) {
                            // Any state that is neither ShowReplay nor ShowPause, such as
                            // ShowPlay, falls through to the play icon.
                            PlayPauseState.ShowReplay -> R.drawable.ic_replay
                            PlayPauseState.ShowPause -> R.drawable.ic_pause
                            else -> R.drawable.ic_play
                        },
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(dimensions.playPauseButtonSize)
                        .testTag(when (playPauseState) {
                            // These tags follow the same cases as the drawable choice above, so
                            // tests can tell which icon is showing; change both together.
                            PlayPauseState.ShowReplay -> "replay"
                            PlayPauseState.ShowPause -> "pause"
                            else -> "play"
                        }),
                    tint = Color.Unspecified)
            }
        }
    }
}

/**
 * Each of the two Preview annotations adds one rendering, so every state is shown once in the
 * default mode and once in night mode.
 */
@Preview(showBackground = true)
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PlayPauseButtonPlayPreview() {
    OasisTheme {
        // The publisher keeps its empty default, so clicking in a preview does nothing.
        PlayPauseButton(
            playPauseState = PlayPauseState.ShowPlay
        )
    }
}

@Preview(showBackground = true)
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PlayPauseButtonPausePreview() {
    OasisTheme {
        PlayPauseButton(
            playPauseState = PlayPauseState.ShowPause
        )
    }
}

@Preview(showBackground = true)
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PlayPauseButtonReplayPreview() {
    OasisTheme {
        PlayPauseButton(
            playPauseState = PlayPauseState.ShowReplay
        )
    }
}

@Preview(showBackground = true)
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PlayPauseButtonLoadingPreview() {
    OasisTheme {
        PlayPauseButton(
            playPauseState = PlayPauseState.ShowLoading
        )
    }
}

@Preview(showBackground = true)
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PlayPauseButtonHiddenPreview() {
    OasisTheme {
        PlayPauseButton(
            playPauseState = PlayPauseState.Hidden
        )
    }
}
