/*
 * Builds the three texts of the ad timestamp row from ControlsState and passes them to TimestampUi
 * as left, center and right slots. Any slot can be null, and null is passed through rather than
 * replaced with an empty string. The countdown string depends on layout: the long form is used in
 * fullscreen or on TV. The previews cover phone, fullscreen and TV layouts, each with and without
 * roll values.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.getNowPlaying
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.TimestampUi
import de.renmezo.oasisplayer.oasisui.controls.ControlsState

/**
 * Displays an advertisement label and the remaining time in seconds while the remaining
 * time is not negative, and optionally the position of the ad within the ad roll (i.e "Ad 1 of 2")
 */
@Composable
fun AdTimestampUi(
    state: ControlsState,
    isTv: Boolean = false
) {
    // Declared var because the else branch below clears it, so the label and the countdown
    // disappear together.
    var adLabel: String? = stringResource(id = R.string.advertisement_label)

    // A missing position counts as 0, and toLong truncates toward zero, so 25.9 becomes 25.
    val position = state.position?.toLong() ?: 0L
    // A missing duration also counts as 0, so a positive position then makes this negative.
    // Example: duration 30.0 and position 25.0 give 5.
    val remainingAdTime = (state.duration?.toLong() ?: 0L) - position

    val adRemainingTime = if (remainingAdTime >= 0) {
        stringResource(
            id = if (!state.isFullscreen && !isTv) {
                R.string.ad_remaining_time
            } else {
                R.string.ad_remaining_time_long
            },
            remainingAdTime.toString()
        )
    } else {
        // This is a side effect inside the expression, so it must stay in this branch to hide the
        // label only when there is no countdown.
        adLabel = null
        null
    }

    // toInt truncates the Double values, so 1.0 and 2.0 become 1 and 2.
    val adPositionWithinRoll = state.adPositionWithinRoll?.toInt()
    val adTrackLength = state.adRollLength?.toInt()

    val adCount = if (adPositionWithinRoll != null && adTrackLength != null) {
        // Even with both values present, the count needs the now-playing item to have an ad URL,
        // and a roll length of 1 hides it.
        if (state.getNowPlaying()?.adUrl != null && adTrackLength != 1){
            stringResource(
                id = R.string.ad_count,
                adPositionWithinRoll.toString(), adTrackLength.toString()
            )
        } else {
            null
        }
    } else {
        null
    }

    TimestampUi(
        leftText = adLabel,
        centerText = adRemainingTime,
        rightText = adCount
    )
}

@Preview
@Composable
fun AdTimestampUiPreview() {
    OasisTheme {
        AdTimestampUi(
            state = ControlsState(underlying = UiStateData(
                position = 25.0,
                duration = 30.0
            ))
        )
    }
}

@Preview
@Composable
fun AdTimestampUiFullscreenPreview() {
    OasisTheme {
        AdTimestampUi(
            state = ControlsState(underlying = UiStateData(
                position = 25.0,
                duration = 30.0,
                isFullscreen = true
            ))
        )
    }
}

@Preview
@Composable
fun AdTimestampUiWithAdCountPreview() {
    OasisTheme {
        AdTimestampUi(
            state = ControlsState(underlying = UiStateData(
                position = 25.0,
                duration = 30.0,
                adPositionWithinRoll = 1.0,
                adRollLength = 2.0
            ))
        )
    }
}

@Preview
@Composable
fun AdTimestampUiWithAdCountFullscreenPreview() {
    OasisTheme {
        AdTimestampUi(
            state = ControlsState(underlying = UiStateData(
                position = 25.0,
                duration = 30.0,
                isFullscreen = true,
                adPositionWithinRoll = 1.0,
                adRollLength = 2.0
            ))
        )
    }
}

/**
 * isTv selects the long countdown string even though isFullscreen is false.
 */
@Preview(device = Devices.TV_720p, showSystemUi = true, backgroundColor = 0xFF000000)
@Composable
fun AdTimestampUiTvPreview() {
    OasisTheme {
        AdTimestampUi(
            state = ControlsState(underlying = UiStateData(
                position = 25.0,
                duration = 30.0,
                isFullscreen = false
            )),
            isTv = true
        )
    }
}

@Preview(device = Devices.TV_720p, showSystemUi = true, backgroundColor = 0xFF000000)
@Composable
fun AdTimestampUiWithAdCountTvPreview() {
    OasisTheme {
        AdTimestampUi(
            state = ControlsState(underlying = UiStateData(
                position = 25.0,
                duration = 30.0,
                isFullscreen = false,
                adPositionWithinRoll = 1.0,
                adRollLength = 2.0
            )),
            isTv = true
        )
    }
}
