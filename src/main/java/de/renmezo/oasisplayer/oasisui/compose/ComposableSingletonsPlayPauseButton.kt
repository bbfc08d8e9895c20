/*
 * Provides one PlayPauseButton composition per state, in this order: ShowPlay, ShowPause,
 * ShowReplay, ShowLoading and Hidden. The @Suppress("unused") annotation silences unused-symbol
 * warnings for the object.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.widget.control.PlayPauseState

// Shared composable content used by the PlayPauseButton previews.
@Suppress("unused")
internal object `ComposableSingletons$PlayPauseButtonKt` {
  /**
   * Each lambda is fixed to one state, so a different state means choosing a different lambda.
   */
  internal val lambda_1: @Composable () -> Unit = {
    PlayPauseButton(
      state = PlayPauseState.ShowPlay,
    )
  }
  internal val lambda_2: @Composable () -> Unit = {
    PlayPauseButton(
      state = PlayPauseState.ShowPause,
    )
  }
  internal val lambda_3: @Composable () -> Unit = {
    PlayPauseButton(
      state = PlayPauseState.ShowReplay,
    )
  }
  internal val lambda_4: @Composable () -> Unit = {
    PlayPauseButton(
      state = PlayPauseState.ShowLoading,
    )
  }
  internal val lambda_5: @Composable () -> Unit = {
    PlayPauseButton(
      state = PlayPauseState.Hidden,
    )
  }
}
