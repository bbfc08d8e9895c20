/*
 * Forwards each TV play/pause action in a coroutine on the view's scope, and drops the action when
 * the TV view model is null.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction
import kotlinx.coroutines.launch

class TvPlayPauseDispatch(
    private val view: OasisControlsView
) : (TvPlayPauseAction) -> Unit {
    override fun invoke(action: TvPlayPauseAction) {
        view.scope.launch {
            view.tvPlayPauseViewModel?.dispatch(action)
        }
    }

}
