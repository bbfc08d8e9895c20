/*
 * Provides three OasisSliderTrack compositions that share one setup and differ only in their
 * overlays: timestamp markers alone, ticks alone, then both together. Each fills its parent and
 * has an active range from 0.0 to 0.2. All colors come from the current MaterialTheme color
 * scheme, so they follow the surrounding theme.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderPositions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable content used by the OasisSliderTrack previews.
internal object `ComposableSingletons$OasisSliderTrackKt` {
  /**
   * SliderPositions gets an empty tick fraction array, so tick positions are supplied only through
   * OasisSliderTrack's own ticks parameter. cornerRadius 8 dp is half of height 16 dp.
   * timestampMarkers takes two-element Double lists, here 0.2 to 0.35 and 0.6 to 0.7, while ticks
   * take Float values.
   */
  internal val lambda_1: @Composable () -> Unit = {
    OasisSliderTrack(
      sliderPositions = SliderPositions(
        0.0f..0.2f,
        floatArrayOf(),
      ),
      modifier = Modifier.fillMaxSize(),
      colors = OasisSliderColors(
        primaryTrackColor = MaterialTheme.colorScheme.primary,
        primaryTrackOverlayColor = MaterialTheme.colorScheme.primary,
        secondaryColor = MaterialTheme.colorScheme.surfaceVariant,
        tickColor = MaterialTheme.colorScheme.onPrimary,
        timestampMarkerColor = MaterialTheme.colorScheme.onSecondary,
      ),
      height = 16.dp,
      cornerRadius = 8.dp,
      timestampMarkers = listOf(listOf(0.2, 0.35), listOf(0.6, 0.7)),
    )
  }
  /**
   * The ticks at 0.4, 0.5 and 0.8 all lie past 0.2, the end of the active range.
   */
  internal val lambda_2: @Composable () -> Unit = {
    OasisSliderTrack(
      sliderPositions = SliderPositions(
        0.0f..0.2f,
        floatArrayOf(),
      ),
      modifier = Modifier.fillMaxSize(),
      colors = OasisSliderColors(
        primaryTrackColor = MaterialTheme.colorScheme.primary,
        primaryTrackOverlayColor = MaterialTheme.colorScheme.primary,
        secondaryColor = MaterialTheme.colorScheme.surfaceVariant,
        tickColor = MaterialTheme.colorScheme.onPrimary,
        timestampMarkerColor = MaterialTheme.colorScheme.onSecondary,
      ),
      height = 16.dp,
      cornerRadius = 8.dp,
      ticks = listOf(0.4f, 0.5f, 0.8f),
    )
  }
  /**
   * This variant combines both overlays; the first marker starts at 0.2, exactly where the active
   * range ends.
   */
  internal val lambda_3: @Composable () -> Unit = {
    OasisSliderTrack(
      sliderPositions = SliderPositions(
        0.0f..0.2f,
        floatArrayOf(),
      ),
      modifier = Modifier.fillMaxSize(),
      colors = OasisSliderColors(
        primaryTrackColor = MaterialTheme.colorScheme.primary,
        primaryTrackOverlayColor = MaterialTheme.colorScheme.primary,
        secondaryColor = MaterialTheme.colorScheme.surfaceVariant,
        tickColor = MaterialTheme.colorScheme.onPrimary,
        timestampMarkerColor = MaterialTheme.colorScheme.onSecondary,
      ),
      height = 16.dp,
      cornerRadius = 8.dp,
      ticks = listOf(0.4f, 0.5f, 0.8f),
      timestampMarkers = listOf(listOf(0.2, 0.35), listOf(0.6, 0.7)),
    )
  }
}
