/*
 * Sends each play/pause action to the play/pause view model in a coroutine launched on the view's
 * scope.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.widget.control.PlayPauseAction

import kotlinx.coroutines.launch

class PlayPauseHandler(private val view: OasisControlsView) : (PlayPauseAction) -> Unit {
    override fun invoke(it: PlayPauseAction) {
        view.scope.launch { view.playPauseViewModel.dispatch(it) }
    }
}
