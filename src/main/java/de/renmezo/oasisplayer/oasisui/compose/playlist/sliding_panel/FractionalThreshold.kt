package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

import androidx.compose.ui.unit.Density
import androidx.compose.ui.util.lerp

/**
 * Represents thresholds at which point a system will switch between different elements that are rendered.
 * @param fraction The amount of [0 to 1] along the distance from the origin that will trigger the system to switch states.
 */
data class FractionalThreshold(private val fraction: Float) : ThresholdConfig {
    /**
     * 0 to 100 at fraction 0.3 gives 30, and 100 to 0 gives 70. Fractions outside 0..1 land beyond
     * either end.
     */
    override fun Density.computeThreshold(fromValue: Float, toValue: Float): Float {
        return lerp(fromValue, toValue, fraction = fraction)
    }
}
