/*
 * Row-slot content that renders AdTimestampUi for a new ControlsState marked visible, with
 * isOnlyFullScreenControl set to false.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import de.renmezo.oasisplayer.oasisui.controls.ControlsState

internal val AdControlsLambda10: @Composable RowScope.() -> Unit = {
  AdTimestampUi(ControlsState(visible = true), isOnlyFullScreenControl = false)
}
