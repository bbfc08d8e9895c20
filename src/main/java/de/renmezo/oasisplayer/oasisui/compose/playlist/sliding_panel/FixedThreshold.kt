package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlin.math.sign

/**
 * Represents thresholds at which point a system will switch between different elements that are rendered.
 * @param offset Offset from the origin which will trigger the system to switch states.
 */
data class FixedThreshold(private val offset: Dp) : ThresholdConfig {
    /**
     * Moves offset pixels from fromValue toward toValue. With 20 px, 0 to 100 gives 20 and 100 to
     * 0 gives 80. Equal values give fromValue.
     */
    override fun Density.computeThreshold(fromValue: Float, toValue: Float): Float {
        return fromValue + offset.toPx() * sign(toValue - fromValue)
    }
}
