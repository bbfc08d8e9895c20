/*
 * Forwards each controls action to the controls view model inside a coroutine launched on the
 * view's scope.
 */
package de.renmezo.oasisplayer.oasisui.controls

import kotlinx.coroutines.launch

class ControlsDispatch(
    private val view: OasisControlsView
) : (ControlsAction) -> Unit {
    override fun invoke(action: ControlsAction) {
        view.scope.launch {
            view.controlsViewModel.dispatch(action)

        }
    }

}
