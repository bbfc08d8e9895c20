/*
 * Builds AdControls from an inline AdSeekBar (value 4f, adDuration 10f), AdControlsLambda10 at
 * bottomEnd and AdControlsLambda11 at bottomCenter.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composable

internal val AdControlsLambda12: @Composable () -> Unit = {
  AdControls(
    bottomStart = { AdSeekBar(value = 4f, adDuration = 10f) },
    bottomEnd = AdControlsLambda10,
    bottomCenter = AdControlsLambda11
  )
}
