/*
 * Forwards each TV play/pause action to its view model in a coroutine on the view's scope.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction
import kotlinx.coroutines.launch

internal class TvPlayPauseActionHandler(private val view: OasisControlsView) :
  (TvPlayPauseAction) -> Unit {
  override fun invoke(it: TvPlayPauseAction) {
    view.scope.launch {
      // When that view model is null, nothing is dispatched and the action is dropped.
      view.tvPlayPauseViewModel?.dispatch(it)
    }
  }
}
