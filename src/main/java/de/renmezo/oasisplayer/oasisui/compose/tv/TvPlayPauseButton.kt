/*
 * Draws a round TV play/pause indicator for a TvPlayPauseState, emitting it only for ShowPlay or
 * ShowPause. The drawable id is held in remembered state, so it survives recomposition, and any
 * other state leaves it unchanged. Three preview composables wrap the button in OasisTheme, one
 * per state.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState.ShowLoading
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState.ShowPause
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState.ShowPlay

@Composable
fun TvPlayPauseButton(playPauseState: TvPlayPauseState) {
    val dimensions = LocalDimensions.current

    // While loading keep the previous ic
    val icPause = remember { mutableIntStateOf(R.drawable.ic_pause) }.apply {
        // ShowPause picks ic_pause and ShowPlay picks ic_play. Any other state, such as
        // ShowLoading, returns the current intValue, so after ShowPlay the remembered id stays
        // ic_play.
        when (playPauseState) {
            ShowPause -> R.drawable.ic_pause
            ShowPlay -> R.drawable.ic_play
            else -> intValue
        }.let { currentIcPause ->
            if (intValue != currentIcPause) {
                intValue = currentIcPause
            }
        }
    }.intValue

    // For every other state the composable emits nothing, so no background circle or icon is laid
    // out.
    if (playPauseState == ShowPlay || playPauseState == ShowPause) {
        Box(
            modifier = Modifier
                .focusable(false)
                .clip(CircleShape)
                .background(colorResource(id = R.color.oasisInfoBackgroundColor))
                .padding(dimensions.mediumPlusPadding)
                .testTag("playPauseButton"),
            contentAlignment = Alignment.TopStart
        ) {
            // This string is used only as the icon's test tag. The Icon itself gets a null content
            // description.
            val contentDescription = when (playPauseState) {
                ShowPause -> "pause"
                else -> "play"
            }
            Icon(
                painter = painterResource(icPause),
                contentDescription = null,
                modifier = Modifier
                    .size(dimensions.playPauseButtonSize)
                    .testTag(contentDescription),
                tint = Color.Unspecified
            )
        }
    }
}

@Composable
fun TvPlayPauseButtonPlayPreview() {
    OasisTheme {
        TvPlayPauseButton(
            playPauseState = ShowPlay
        )
    }
}

@Composable
fun TvPlayPauseButtonPausePreview() {
    OasisTheme {
        TvPlayPauseButton(
            playPauseState = ShowPause
        )
    }
}

@Composable
fun TvPlayPauseButtonLoadingPreview() {
    OasisTheme {
        // This preview renders empty, because ShowLoading matches neither branch above.
        TvPlayPauseButton(
            playPauseState = ShowLoading
        )
    }
}
