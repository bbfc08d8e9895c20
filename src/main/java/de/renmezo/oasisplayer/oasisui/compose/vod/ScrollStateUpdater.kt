package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Unpacks a shouldScrollToSelectedItem/scrollItemIndex pair and applies each half to its
 * respective delegated state.
 */
internal class ScrollStateUpdater(
    private val shouldScrollToSelectedItemDelegate: MutableState<Boolean>,
    private val scrollItemIndexDelegate: MutableIntState
) : (Pair<Boolean, Int>) -> Unit {
    override fun invoke(pair: Pair<Boolean, Int>) {
        // The flag is written before the index, and both are written on every call, even when they
        // match the current values.
        shouldScrollToSelectedItemDelegate.value = pair.first
        scrollItemIndexDelegate.intValue = pair.second
    }
}
