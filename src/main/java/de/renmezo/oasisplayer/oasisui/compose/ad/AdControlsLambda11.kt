/*
 * Box-slot composable that draws FullscreenButton sized from the fullscreen_icon_size dimension
 * resource with forceShow false, where AdControlsLambda2 passes true instead.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.FullscreenButton

internal val AdControlsLambda11: @Composable BoxScope.() -> Unit = {
  FullscreenButton(
    size = dimensionResource(id = R.dimen.fullscreen_icon_size),
    forceShow = false
  )
}
