/*
 * Shows the elapsed and total playback time as a left/right timestamp row, and draws nothing until
 * both position and duration are known. On non-TV screens, the right text also carries the
 * now-playing title and subtitle while in fullscreen. Two previews show both variants.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.getNowPlaying
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.TimestampUi
import de.renmezo.oasisplayer.oasisui.controls.ControlsState

@Composable
fun VodTimestampUi(
	modifier: Modifier = Modifier,
	state: ControlsState,
	isTv: Boolean = false,
) {
	// toLong truncates fractional seconds, so a position of 90.7 is shown as 01:30.
	val progress = state.position?.toLong()
	val total = state.duration?.toLong()

	if(progress != null && total != null) {
		val progressString = DateUtils.formatElapsedTime(progress)
		val totalString = DateUtils.formatElapsedTime(total)
		TimestampUi(
			modifier = modifier,
			leftText = progressString,
			rightText = stringResource(R.string.seekbar_duration_text, totalString) +
				(if(isTv) "" else generateRightText(state))
		)
	}
}

/**
 * Builds the suffix that follows the duration. It stays empty unless fullscreen with a now-playing
 * entry. The title gets three leading spaces and the subtitle gets " - ", each only when non-null,
 * so a subtitle alone gives " - subtitle".
 */
fun generateRightText(state: ControlsState) : String {
	val stringBuilder = StringBuilder()
	if(state.isFullscreen) {
		val nowPlaying = state.getNowPlaying()
		nowPlaying?.let {
			if (nowPlaying.title != null) {
				stringBuilder.append("   ${nowPlaying.title}")
			}
			if (nowPlaying.subtitle != null) {
				stringBuilder.append(" - ${nowPlaying.subtitle}")
			}
		}
	}
	return stringBuilder.toString()
}

@Preview(showBackground = true)
@Composable
fun VodTimestampUiPreview() {
	OasisTheme {
		Column(modifier = Modifier
			.background(Color.Black)
		) {
			// Position 90 and duration 240 seconds render as 01:30 and 04:00.
			VodTimestampUi(
				state = ControlsState(underlying = UiStateData(
					position = 90.0, //1:30
					duration = 240.0 //4:00
				))
			)
		}
	}
}

@Preview(showBackground = true)
@Composable
fun VodTimestampUiTvPreview() {
	OasisTheme {
		Column(modifier = Modifier
			.background(Color.Black)
		) {
			VodTimestampUi(
				isTv = true,
				state = ControlsState(underlying = UiStateData(
					position = 90.0, //1:30
					duration = 240.0 //4:00
				))
			)
		}
	}
}
