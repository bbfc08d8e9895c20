/*
 * Launches a coroutine in the view's scope for each jump controls action and dispatches that
 * action to the jump controls view model.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.vod.JumpControlsAction
import kotlinx.coroutines.launch

internal class JumpControlsActionLambda(private val view: OasisControlsView) : (JumpControlsAction) -> Unit {
    override fun invoke(action: JumpControlsAction) {
        view.scope.launch { view.jumpControlsViewModel.dispatch(action) }
    }
}
