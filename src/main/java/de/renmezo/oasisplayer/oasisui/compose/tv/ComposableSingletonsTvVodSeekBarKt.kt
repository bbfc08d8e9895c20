/*
 * Renders TvVodSeekBar at progress 5 of max 20 with the same three positional values: first plain,
 * then with one watch-position list of 5.0 and 8.0, then with that list plus three ad markers.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.AdRollMarker

/**
 * INTERNAL compose hook.
 */
object `ComposableSingletons$TvVodSeekBarKt` {
  internal val `lambda-1`: @Composable () -> Unit = {
      TvVodSeekBar(progress = 5f, max = 20f, 0f, 0L, false)
    }

   internal val `lambda-2`: @Composable () -> Unit = {
      TvVodSeekBar(progress = 5f, max = 20f, 0f, 0L, false, watchPositions = listOf(listOf(5.0, 8.0)))
    }

   /**
    * The marker values 10.0 and 14.0 fall below max 20. The postroll marker sits exactly at 20.0,
    * equal to max.
    */
   internal val `lambda-3`: @Composable () -> Unit = {
      TvVodSeekBar(progress = 5f, max = 20f, 0f, 0L, false,
          adBreaks = listOf(
              AdRollMarker("midroll", 10.0, false, false),
              AdRollMarker("midroll", 14.0, false, false),
              AdRollMarker("postroll", 20.0, false, false)),
          watchPositions = listOf(listOf(5.0, 8.0))
      )
    }
}
