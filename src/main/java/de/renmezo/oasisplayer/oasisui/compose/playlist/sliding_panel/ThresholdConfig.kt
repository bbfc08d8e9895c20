package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

import androidx.compose.ui.unit.Density

/**
 * A threshold config determines which [SliderValue] to reach if the [SliderState.offset]
 * goes over a certain threshold between a sliding from [fromValue] to [toValue]
 */
internal interface ThresholdConfig {
    /**
     * Calculate the resulting threshold in pixels given the two anchors
     * [fromValue] and [toValue].
     */
    fun Density.computeThreshold(
        fromValue: Float,
        toValue: Float,
    ): Float
}
