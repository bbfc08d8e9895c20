/*
 * Row-scoped composable with an empty body, so invoking it adds nothing to the row.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("unused")
internal val AdControlsUiLambda1: @Composable RowScope.() -> Unit = {

}
