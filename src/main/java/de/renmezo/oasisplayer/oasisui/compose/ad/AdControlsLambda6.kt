/*
 * Builds AdControls from AdControlsLambda4 and AdControlsLambda5 only, passing no bottomCenter
 * argument.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composable

internal val AdControlsLambda6: @Composable () -> Unit = {
  AdControls(
    bottomStart = AdControlsLambda4,
    bottomEnd = AdControlsLambda5
  )
}
