/*
 * Row-slot AdTimestampUi for a visible ControlsState with isOnlyFullScreenControl true, the only
 * lambda here that sets that flag.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import de.renmezo.oasisplayer.oasisui.controls.ControlsState

internal val AdControlsLambda5: @Composable RowScope.() -> Unit = {
  AdTimestampUi(ControlsState(visible = true), isOnlyFullScreenControl = true)
}
