/*
 * Forwards each playlist action to the playlist view model, dispatching it in a coroutine launched
 * on the view's scope.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.vod.PlaylistAction
import kotlinx.coroutines.launch

internal class PlaylistActionHandler(private val view: OasisControlsView) :
  (PlaylistAction) -> Unit {
  override fun invoke(it: PlaylistAction) {
    view.scope.launch {
      view.playlistViewModel.dispatch(it)
    }
  }
}
