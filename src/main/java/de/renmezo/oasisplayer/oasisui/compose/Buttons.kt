/*
 * Default control buttons drawn as white icons inside Material IconButtons. PlayButton builds its
 * own button and can put a circle in the theme's primary color behind the icon. The subtitles,
 * audio-track and more buttons all go through ControlsIconButton, which pairs a drawable with a
 * localized content description and passes on a click handler.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import de.renmezo.oasisplayer.R

/*
 * The buttons that ControlsUi shows where a screen hands it no content of its own.
 */

@Composable
internal fun PlayButton(modifier: Modifier = Modifier, showBackground: Boolean = true) {
    // With showBackground false the caller's modifier is used unchanged, so no circle is drawn
    // behind the icon.
    IconButton(
        onClick = {},
        modifier = if (showBackground) modifier.background(MaterialTheme.colorScheme.primary, CircleShape) else modifier,
    ) {
        Icon(painterResource(R.drawable.ic_play), "play", tint = Color.White)
    }
}

@Composable
internal fun SubtitlesButton() = ControlsIconButton(R.drawable.ic_subtitles_off, stringResource(R.string.subtitles))

@Composable
internal fun AudioTracksButton() = ControlsIconButton(R.drawable.ic_language, stringResource(R.string.audio_tracks_menu))

@Composable
internal fun MoreButton(onClick: () -> Unit) =
    ControlsIconButton(R.drawable.ic_more, stringResource(R.string.more_button), onClick)

/**
 * Only MoreButton passes a click handler here; the other callers keep the default.
 */
@Composable
private fun ControlsIconButton(icon: Int, description: String, onClick: () -> Unit = {}) {
    IconButton(onClick = onClick) {
        Icon(painterResource(icon), description, tint = Color.White)
    }
}
