package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.widget.control.PlayPauseAction

import kotlinx.coroutines.launch

/**
 * Dispatches input to [OasisControlsView.playPauseViewModel].
 *
 * Will run block in the coroutine scope of provided view [OasisControlsView.scope].
 *
 * Input is an [PlayPauseAction], the action to dispatch.
 *
 * @see OasisControlsView#scope
 * @see PlayPauseAction
 * @see PlayPauseViewModel
 */
class PlayPauseActionHandler(private val view: OasisControlsView) :
    (PlayPauseAction) -> Unit {
    override fun invoke(it: PlayPauseAction) {
        // Each call launches a separate coroutine in view.scope, so invoke returns at once and the
        // dispatch lives only as long as that scope.
        view.scope.launch {
            view.playPauseViewModel.dispatch(it)
        }
    }
}
