/*
 * Passes each controls action to the controls view model inside a coroutine on the view's scope.
 */
package de.renmezo.oasisplayer.oasisui.controls

import kotlinx.coroutines.launch

class ControlsActionHandler(private val view: OasisControlsView) : (ControlsAction) -> Unit {
    override fun invoke(it: ControlsAction) {
        view.scope.launch { view.controlsViewModel.dispatch(it) }
    }
}
