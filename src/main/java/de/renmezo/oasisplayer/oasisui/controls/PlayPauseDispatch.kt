/*
 * Forwards each play/pause action to the play/pause view model in a coroutine on the view's scope,
 * so the caller does not wait.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import kotlinx.coroutines.launch

class PlayPauseDispatch(
    private val view: OasisControlsView
) : (PlayPauseAction) -> Unit {
    override fun invoke(action: PlayPauseAction) {
        view.scope.launch {
            view.playPauseViewModel.dispatch(action)
        }
    }

}
