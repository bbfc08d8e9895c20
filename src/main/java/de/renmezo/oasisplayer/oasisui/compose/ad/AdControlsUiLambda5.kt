package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * Like AdControlsUiLambda3, plus position 1.0 of duration 2.0 and a one-entry adList with adCount
 * 0. Autohide is off and play/pause is hidden.
 */
@Suppress("unused")
internal val AdControlsUiLambda5: @Composable () -> Unit = {
  AdControlsUi(
    controlsState = ControlsState(
      visible = true,
      uiState = UiStateData(
        displayAd = false,
        position = 1.0,
        duration = 2.0,
        adTimePosition = 20.0,
        adList = listOf<ContentResource>(
          ContentResource(
            url = "https://test.ads.com"
          )
        ),
        adCount = 0,
        adTotalDuration = 14.0
      )
    ),
    playPauseState = PlayPauseState.Hidden,
    content = AdControlsUiLambda4,
    controlsAutohide = false
  )
}
