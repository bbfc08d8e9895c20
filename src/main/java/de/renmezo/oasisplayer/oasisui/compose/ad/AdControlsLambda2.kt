/*
 * Box-slot composable that draws FullscreenButton at the fullscreen_icon_size dimension with
 * forceShow true, unlike AdControlsLambda11; AdControlsLambda3 places it at bottomCenter.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.FullscreenButton

internal val AdControlsLambda2: @Composable BoxScope.() -> Unit = {
  FullscreenButton(
    size = dimensionResource(id = R.dimen.fullscreen_icon_size),
    forceShow = true
  )
}
