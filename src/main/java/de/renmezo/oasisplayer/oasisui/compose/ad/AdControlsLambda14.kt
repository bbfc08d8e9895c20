/*
 * Row-slot content identical to AdControlsLambda10: AdTimestampUi for a visible ControlsState with
 * isOnlyFullScreenControl false, used by AdControlsLambda3 at bottomEnd.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import de.renmezo.oasisplayer.oasisui.controls.ControlsState

internal val AdControlsLambda14: @Composable RowScope.() -> Unit = {
  AdTimestampUi(ControlsState(visible = true), isOnlyFullScreenControl = false)
}
