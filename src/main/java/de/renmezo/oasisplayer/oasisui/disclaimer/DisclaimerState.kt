/*
 * Which disclaimer to show and whether it shows; defaults hide nothing.
 */
package de.renmezo.oasisplayer.oasisui.disclaimer

data class DisclaimerState(
    val disclaimerType: DisclaimerType = DisclaimerType.None,
    val isVisible: Boolean = false
)
