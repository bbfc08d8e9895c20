/*
 * Shows a full-screen overlay over the player that teases the next video, fading it in and out and
 * sending back presses and teaser taps to the caller's action handler. Visibility comes from the
 * state, the back handler is active only while the overlay is shown, and TeaserElement receives
 * the teaser, the progress as floats and a click callback. Two previews render the visible and
 * hidden cases.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserAction
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserState
import de.renmezo.oasisplayer.oasisui.teaser.Teaser
import de.renmezo.oasisplayer.player_api.ContentResource

@Composable
fun NextVideoTeaser(
    modifier: Modifier = Modifier,
    state: NextVideoTeaserState,
    publisher: (NextVideoTeaserAction) -> Unit = {}
) {
    val dimensions = LocalDimensions.current

    // Both conditions must hold, so a visible state with a null contentResource draws nothing.
    val show = state.isVisible && state.contentResource != null

    // Enabled only while shown, so back presses at other times fall through to other handlers;
    // while shown, back sends Dismiss.
    BackHandler(show) {
        publisher(NextVideoTeaserAction.Dismiss)
    }

    AnimatedVisibility(
        visible = show,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // During the fade-out, AnimatedVisibility still composes this content after show turns
        // false, so contentResource may already be null here; the safe calls below handle that.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.white_05)),
            contentAlignment = Alignment.TopStart,
        ) {
            TeaserElement(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(dimensions.largePadding),
                teaser = state.contentResource?.let { Teaser.fromContentResource(resource = it) },
                progress = Pair(
                    state.progress.first.toFloat(),
                    state.progress.second.toFloat()
                ),
                publisher = {
                    state.contentResource?.let { content ->
                        publisher(
                            NextVideoTeaserAction.PlayNext(
                                content,
                                false
                            )
                        )
                    }
                }
            )
        }
    }
}

@Preview
@Composable
fun NextVideoTeaserPreview() {
    OasisTheme {
        NextVideoTeaser(
            modifier = Modifier,
            state = NextVideoTeaserState(
                contentResource = ContentResource(
                    title = "Sample Movie Title",
                    id = "",
                    duration = 0.0,
                    thumbnail = "",
                    position = 25_000.0,
                ),
                progress = Pair(25_000, 10000_000),
                isVisible = true,
            ),
        )
    }
}


/**
 * With isVisible false, show is false, so nothing is drawn and the back handler stays disabled.
 */
@Preview
@Composable
fun NextVideoTeaserNotVisiblePreview() {
    OasisTheme {
        NextVideoTeaser(
            modifier = Modifier,
            state = NextVideoTeaserState(
                contentResource = ContentResource(
                    title = "Sample Movie Title",
                    id = "",
                    duration = 0.0,
                    thumbnail = "",
                    position = 25_000.0,
                ),
                progress = Pair(25_000, 10000_000),
                isVisible = false,
            ),
        )
    }
}
