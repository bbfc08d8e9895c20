/*
 * Holds three composable lambdas that render VodSeekBar at position 5 of duration 20, a quarter of
 * the way through. Each lambda adds one more input than the one before: none, then intervals, then
 * intervals and markers.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.AdRollMarker

object `ComposableSingletons$VodSeekBarKt` {
  internal var lambda_1: @Composable () -> Unit = {
    VodSeekBar(position = 5f, duration = 20f)
  }

  /**
   * The single interval is a two-element list running from 5.0 to 8.0, so it starts at the current
   * position.
   */
  internal var lambda_2: @Composable () -> Unit = {
    VodSeekBar(
      position = 5f,
      duration = 20f,
      intervals = listOf(
        listOf(5.0, 8.0)
      )
    )
  }

  /**
   * Marker offsets 10.0, 14.0 and 20.0 all lie within the duration, and the postroll offset equals
   * the duration.
   */
  internal var lambda_3: @Composable () -> Unit = {
    VodSeekBar(
      position = 5f,
      duration = 20f,
      intervals = listOf(
        listOf(5.0, 8.0)
      ),
      markers = listOf(
        AdRollMarker(
          label = "midroll",
          offset = 10.0,
          markAsSeen = false,
          isAd = false,
        ),
        AdRollMarker(
          label = "midroll",
          offset = 14.0,
          markAsSeen = false,
          isAd = false,
        ),
        AdRollMarker(
          label = "postroll",
          offset = 20.0,
          markAsSeen = false,
          isAd = false,
        ),
      )
    )
  }
}
