package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.runtime.Composable

// Composable content used by the LiveSeekBar preview.
internal object ComposableSingletonsLiveSeekBarKt {

    /**
     * Position 70 of duration 100 puts playback at 70 percent.
     */
    val lambda1: @Composable () -> Unit = {
        LiveSeekBar(
            localPosition = 70f,
            localDuration = 100f
        )
    }
}
