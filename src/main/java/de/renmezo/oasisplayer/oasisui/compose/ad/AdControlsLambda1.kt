/*
 * Empty RowScope composable; invoking it emits nothing into the row slot.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val AdControlsLambda1: @Composable RowScope.() -> Unit = {
}
