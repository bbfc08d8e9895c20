/*
 * Supplies a fixed progress range, always the pair 0 to 100.
 */
package de.renmezo.oasisplayer.oasisui.controls

internal object ProgressRangeProvider: () -> Pair<Int, Int> {
    override fun invoke(): Pair<Int, Int> {
        return Pair(0, 100)
    }
}
