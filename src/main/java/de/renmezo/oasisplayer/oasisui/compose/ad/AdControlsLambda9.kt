/*
 * Row-scoped composable content that draws AdSeekBar fixed at 4.0 of 10.0 seconds, ignoring live
 * playback.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("unused")
internal val AdControlsLambda9: @Composable RowScope.() -> Unit = {
  AdSeekBar(
    positionInSeconds = 4.0f, durationInSeconds = 10.0f)
}
