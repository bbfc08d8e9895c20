/*
 * Row-slot AdSeekBar with constant value 4f and adDuration 10f, passed as AdControlsLambda6's
 * bottomStart.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val AdControlsLambda4: @Composable RowScope.() -> Unit = {
  AdSeekBar(value = 4f, adDuration = 10f)
}
