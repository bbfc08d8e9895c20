package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * Ad controls on a phone with play/pause hidden. The action bar content is the one from
 * AdControlsUiLambda2.
 */
@Suppress("unused")
internal val AdControlsUiLambda3: @Composable () -> Unit = {
  AdControlsUi(
    state = ControlsState(
      isVisible = true,
      underlying = UiStateData(
        adRollLength = 14.0,
        adPositionWithinRoll = 20.0
      )
    ),
    playPauseState = PlayPauseState.Hidden,
    actionBarContent = AdControlsUiLambda2,
    isTv = false
  )
}
