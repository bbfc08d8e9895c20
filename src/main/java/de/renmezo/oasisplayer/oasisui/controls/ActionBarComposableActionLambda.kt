/*
 * Launches a coroutine in the view's scope for each action bar action and dispatches that action
 * to the action bar view model.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import kotlinx.coroutines.launch

internal class ActionBarComposableActionLambda(private val view: OasisControlsView) : (ActionBarAction) -> Unit {
    override fun invoke(action: ActionBarAction) {
        view.scope.launch { view.actionBarViewModel.dispatch(action) }
    }
}
