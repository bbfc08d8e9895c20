package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.runtime.Composable

// Shared composable content used by the ProgressBar preview.
internal object `ComposableSingletons$ProgressBarKt` {
  /**
   * 14 of 20 draws the bar 70% filled.
   */
  internal val lambda_1: @Composable () -> Unit = {
    ProgressBar(
      progress = 14.0f,
      total = 20.0f,
    )
  }
}
