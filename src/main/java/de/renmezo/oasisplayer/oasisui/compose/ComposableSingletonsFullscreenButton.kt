/*
 * Provides two FullscreenButton compositions that differ only in isEnabled, false and then true.
 * Both take their icon size from the fullscreen_icon_size dimension resource, which is resolved at
 * composition time.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import de.renmezo.oasisplayer.R

// Shared composable content used by the FullscreenButton previews.
internal object `ComposableSingletons$FullscreenButtonKt` {
  internal val lambda_1: @Composable () -> Unit = {
    FullscreenButton(
      iconSize = dimensionResource(id = R.dimen.fullscreen_icon_size),
      isEnabled = false,
    )
  }
  internal val lambda_2: @Composable () -> Unit = {
    FullscreenButton(
      iconSize = dimensionResource(id = R.dimen.fullscreen_icon_size),
      isEnabled = true,
    )
  }
}
