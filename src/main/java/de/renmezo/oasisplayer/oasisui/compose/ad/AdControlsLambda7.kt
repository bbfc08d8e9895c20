/*
 * Empty RowScope composable, same as AdControlsLambda1; calling it emits nothing.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val AdControlsLambda7: @Composable RowScope.() -> Unit = {
}
