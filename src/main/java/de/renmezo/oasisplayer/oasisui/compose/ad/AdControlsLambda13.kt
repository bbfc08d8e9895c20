/*
 * Row-slot composable that calls AdSeekBar with fixed value 4f and adDuration 10f, the same call
 * as AdControlsLambda4.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val AdControlsLambda13: @Composable RowScope.() -> Unit = {
  AdSeekBar(value = 4f, adDuration = 10f)
}
