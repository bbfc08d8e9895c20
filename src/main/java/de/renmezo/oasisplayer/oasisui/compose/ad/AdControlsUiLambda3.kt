package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * Ad controls shown with autohide off and play/pause hidden. The content is the action bar from
 * AdControlsUiLambda2.
 */
@Suppress("unused")
internal val AdControlsUiLambda3: @Composable () -> Unit = {
  AdControlsUi(
    controlsState = ControlsState(
      visible = true,
      uiState = UiStateData(
        displayAd = false,
        adTotalDuration = 14.0,
        adTimePosition = 20.0
      )
    ),
    playPauseState = PlayPauseState.Hidden,
    content = AdControlsUiLambda2,
    controlsAutohide = false
  )
}
