package de.renmezo.oasisplayer.oasisui.controls

import kotlinx.coroutines.launch

/**
 *  Dispatches input to [OasisControlsView.controlsViewModel] [ControlsViewModel].
 *
 *  Will run block in the coroutine scope of provided view [OasisControlsView.scope].
 *
 *
 * Input is an [ControlsAction], the action to dispatch.
 *
 * @see OasisControlsView#scope
 * @see ControlsAction
 * @see ControlsViewModel
 */
class ControlsActionHandler(private val view: OasisControlsView) :
    (ControlsAction) -> Unit {
    override fun invoke(it: ControlsAction) {
        // Dispatch is deferred to view.scope rather than run inline, so no result or failure of it
        // reaches the caller of invoke.
        view.scope.launch {
            view.controlsViewModel.dispatch(it)
        }
    }
}
