/*
 * Immutable countdown snapshot; defaults mean hidden with zero seconds remaining.
 */
package de.renmezo.oasisplayer.oasisui.ad

data class AdCountdownState(val isVisible: Boolean = false, val remainingSeconds: Int = 0)
