/*
 * Focus-change callback for live controls, implemented as a class of function type and handed to
 * LiveControls as onFocusChanged.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.runtime.MutableState
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState

// Remembers the newly focused element and keeps visible controls shown.
internal class LiveControlsFocusChanged(
    private val state: ControlsState,
    private val controlsPublisher: (ControlsAction) -> Unit,
    private val focusedComposableState: MutableState<FocusedComposable>,
) : (FocusedComposable) -> Unit {
    override fun invoke(it: FocusedComposable) {
        focusedComposableState.value = it
        // Publishing Show only while visible keeps focus moves from revealing hidden controls,
        // while the focused element is stored either way.
        if (state.isVisible) {
            controlsPublisher(ControlsAction.Show)
        }
    }
}
