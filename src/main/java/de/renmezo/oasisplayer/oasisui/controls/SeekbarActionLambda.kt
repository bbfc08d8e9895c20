/*
 * Launches a coroutine in the view's scope for each seekbar action and dispatches it to the
 * seekbar view model.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarActions
import kotlinx.coroutines.launch

internal class SeekbarActionLambda(private val view: OasisControlsView) : (SeekbarActions) -> Unit {
    override fun invoke(actions: SeekbarActions) {
        view.scope.launch { view.seekbarViewModel.dispatch(actions) }
    }
}
