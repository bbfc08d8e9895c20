/*
 * Forwards each action bar action to the action bar view model in a coroutine launched on the
 * view's scope.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction

import kotlinx.coroutines.launch

class ActionBarLaunchHandler(private val view: OasisControlsView) : (ActionBarAction) -> Unit {
    override fun invoke(it: ActionBarAction) {
        view.scope.launch { view.actionBarViewModel.dispatch(it) }
    }
}
