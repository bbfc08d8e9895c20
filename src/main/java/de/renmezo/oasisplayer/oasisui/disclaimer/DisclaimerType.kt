/*
 * Disclaimer kinds: an age rating with optional category text, product placement, or none.
 */
package de.renmezo.oasisplayer.oasisui.disclaimer

sealed class DisclaimerType {

    data class AgeRating(
        val age: Int,
        val categories: String? = null
    ) : DisclaimerType()

    object ProductPlacement : DisclaimerType()

    object None : DisclaimerType()

}
