/*
 * Mirrors focus into a shared MutableState, true when this node or any descendant holds focus.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private class FocusChangedHandler(
    private val hasFocus: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        hasFocus.value = focusState.isFocused || focusState.hasFocus
    }
}
