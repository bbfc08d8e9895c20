package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.runtime.Composable

// Shared composable content used by the TimestampUi preview.
internal object `ComposableSingletons$TimestampUiKt` {
  /**
   * The slash and padding spaces are inside the strings, so the preview shows them exactly as
   * passed.
   */
  internal val lambda_1: @Composable () -> Unit = {
    TimestampUi(
      progressTimeText = " 01:00 ",
      durationTimeText = "/ 5:00",
      programInformationText = "   title - subtitle",
    )
  }
}
