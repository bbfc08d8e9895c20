/*
 * Forwards each controls action to the controls view model in a coroutine launched on the view's
 * scope.
 */
package de.renmezo.oasisplayer.oasisui.controls

import kotlinx.coroutines.launch

internal class ControlsActionHandler(private val view: OasisControlsView) :
  (ControlsAction) -> Unit {
  override fun invoke(it: ControlsAction) {
    view.scope.launch {
      view.controlsViewModel.dispatch(it)
    }
  }
}
