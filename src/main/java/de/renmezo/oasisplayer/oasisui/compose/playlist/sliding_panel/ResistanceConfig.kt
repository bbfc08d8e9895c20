package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

import kotlin.math.PI
import kotlin.math.sin

/**
 * Configuration parameters for the drag resistance effect. This is used to alter the perceived elasticity
 * of the swipe gesture.
 *
 * @property basis The overflow distance at which the resistance reaches its maximum
 * @property factorAtMin The factor for the resistance near the minimum position
 * @property factorAtMax The factor for the resistance near the maximum position
 */
data class ResistanceConfig(
    val basis: Float,
    val factorAtMin: Float = 10.0f,
    val factorAtMax: Float = 10.0f,
) {
    /**
     * Calculate resistance for a particular offset from the position that is being maintained.
     *
     * @param overflow The offset that is being applied
     * @return The effective offset after applying the resistance coefficient
     */
    fun computeResistance(overflow: Float): Float {
        // Negative overflow uses factorAtMin; zero or positive overflow uses factorAtMax.
        val factor = if (overflow < 0) factorAtMin else factorAtMax
        // A zero factor would divide by zero below, so it yields no overshoot at all.
        if (factor == 0.0f) return 0.0f
        // Clamping caps the result at ±basis/factor. Example: basis 100, factor 10, overflow 50
        // gives sin(π/4)·10 ≈ 7.07; overflow 200 gives 10.
        val progress = (overflow / basis).coerceIn(-1f, 1f)
        // The resistance factor
        return basis / factor * sin(progress * PI.toFloat() / 2)
    }
}
