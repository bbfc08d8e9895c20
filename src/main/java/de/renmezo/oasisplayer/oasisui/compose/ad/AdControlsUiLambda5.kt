package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * Like AdControlsUiLambda3, plus position 1.0 of duration 2.0 and a one-entry ad playlist. Play/pause
 * is hidden.
 */
@Suppress("unused")
internal val AdControlsUiLambda5: @Composable () -> Unit = {
  AdControlsUi(
    state = ControlsState(
      isVisible = true,
      underlying = UiStateData(
        position = 1.0,
        duration = 2.0,
        adPositionWithinRoll = 20.0,
        playlist = listOf<ContentResource>(
          ContentResource(
            adUrl = "https://test.ads.com"
          )
        ),
        adRollLength = 14.0
      )
    ),
    playPauseState = PlayPauseState.Hidden,
    actionBarContent = AdControlsUiLambda4,
    isTv = false
  )
}
