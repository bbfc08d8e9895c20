/*
 * Builds AdControls with AdControlsLambda13 at bottomStart, AdControlsLambda14 at bottomEnd and
 * AdControlsLambda2's forced FullscreenButton at bottomCenter.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composable

internal val AdControlsLambda3: @Composable () -> Unit = {
  AdControls(
    bottomStart = AdControlsLambda13,
    bottomEnd = AdControlsLambda14,
    bottomCenter = AdControlsLambda2
  )
}
