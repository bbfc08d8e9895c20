/*
 * Forwards each action bar action to the view's action bar view model by launching a coroutine in
 * the view's scope.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import kotlinx.coroutines.launch

internal class ActionBarActionLambda(private val view: OasisControlsView) : (ActionBarAction) -> Unit {
    override fun invoke(action: ActionBarAction) {
        view.scope.launch { view.actionBarViewModel.dispatch(action) }
    }
}
