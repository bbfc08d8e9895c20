/*
 * Converts pixels to Dp with the current composition density, so it must be called during
 * composition.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun pxToDp(px: Int): Dp {
    val density = LocalDensity.current
    return with(density) { px.toDp() }
}
