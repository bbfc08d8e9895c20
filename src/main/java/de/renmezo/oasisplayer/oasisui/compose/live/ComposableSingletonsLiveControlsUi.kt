/*
 * Holds one shared composable RowScope lambda whose body is empty.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsLiveControlsUi {
    /**
     * Invoking it emits nothing into the row.
     */
    val lambda_1: @Composable RowScope.() -> Unit = {}
}
