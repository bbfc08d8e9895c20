/*
 * Empty BoxScope composable; calling it emits no content into the box.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal val AdControlsLambda8: @Composable BoxScope.() -> Unit = {
}
