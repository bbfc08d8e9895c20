package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction

import kotlinx.coroutines.launch

/**
 * Dispatches input to [OasisControlsView.actionBarViewModel] [ActionBarViewModel].
 *
 * Will run block in the coroutine scope of provided view [OasisControlsView.scope].
 *
 * Input is an [ActionBarAction], the action to dispatch.
 *
 * @see OasisControlsView
 * @see ActionBarAction
 */
class ActionBarActionHandler(private val view: OasisControlsView) :
    (ActionBarAction) -> Unit {
    override fun invoke(it: ActionBarAction) {
        // invoke returns before the action is dispatched; dispatch runs later in view.scope, so it
        // is dropped if that scope is cancelled.
        view.scope.launch {
            view.actionBarViewModel.dispatch(it)
        }
    }
}
