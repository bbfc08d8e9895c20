/*
 * Shows the current item's title and subtitle in a left-aligned column, each on one line, read
 * from the controls state's nowPlaying value. Three previews render it with both texts, with the
 * title only and with the subtitle only.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.player_api.ContentResource

@Composable
fun NowPlayingTvUi(controlsState: ControlsState) {
    // focusable(false) adds no focus target for the column, since it only holds text.
    Column(
        modifier = Modifier.focusable(false),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val nowPlaying = controlsState.nowPlaying
        // If nowPlaying is null, nothing is drawn and the column stays empty. A null title or
        // subtitle drops only that line, and the other line then sits at the top.
        nowPlaying?.let {
            // Title
            it.title?.let { title ->
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,
                    maxLines = 1
                )
            }

            // Subtitle
            it.subtitle?.let { subtitle ->
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary,
                    textAlign = TextAlign.Start,
                    maxLines = 1
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun NowPlayingTvUiWithTitleAndSubtitlePreview() {
    OasisTheme {
        // Each preview builds its state from a one-item playlist at playlistIndex 0 and changes
        // only which of title and subtitle is null.
        NowPlayingTvUi(ControlsState(underlying = UiStateData(playlist = listOf(ContentResource(title = "Title", subtitle = "Subtitle")), playlistIndex = 0)))
    }
}

@Preview(showBackground = true)
@Composable
fun NowPlayingTvUiWithTitlePreview() {
    OasisTheme {
        NowPlayingTvUi(ControlsState(underlying = UiStateData(playlist = listOf(ContentResource(title = "Title", subtitle = null)), playlistIndex = 0)))
    }
}
@Preview(showBackground = true)
@Composable
fun NowPlayingTvUiWithSubtitlePreview() {
    OasisTheme {
        // With the title null, only the subtitle line is shown, at the top of the column.
        NowPlayingTvUi(ControlsState(underlying = UiStateData(playlist = listOf(ContentResource(title = null, subtitle = "Subtitle")), playlistIndex = 0)))
    }
}
