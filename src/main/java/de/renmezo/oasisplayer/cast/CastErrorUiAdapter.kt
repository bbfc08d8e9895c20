/*
 * Presents a cast error in the player UI as a paused state and keeps its fullscreen flag current.
 * The init block installs fullscreen actions on the UI, registers a listener that pushes the state
 * again on each fullscreen change, and then pushes the first state. destroy unregisters that
 * listener, so it has to be called when the adapter is dropped.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener

class CastErrorUiAdapter(
  private val state: CastOrchestrator.State.CastError,
  private val uiInterface: UiInterface,
  private val fullscreenCoordinator: FullscreenCoordinator
) : UiAdapter {

  private val fullscreenListener = object : FullscreenListener {
    override fun onFullscreenChanged(isFullscreen: Boolean) {
      updateState()
    }
  }

  init {
    uiInterface.actions = object : UiActions {
      override fun enterFullscreen() {
        fullscreenCoordinator.setFullscreen(true)
      }

      override fun exitFullscreen() {
        fullscreenCoordinator.setFullscreen(false)
      }
    }
    fullscreenCoordinator.addFullscreenListener(fullscreenListener)
    // The listener fires only on changes, so this first push is what makes the error visible right
    // away.
    updateState()
  }

  private fun updateState() {
    // Each push builds a new UiStateData from the fixed error and the coordinator's current
    // fullscreen flag.
    uiInterface.setState(UiStateData(
        error = state.error,
        isPaused = true,
        isFullscreen = fullscreenCoordinator.isFullscreen()
    ))
  }

  override fun destroy() {
    fullscreenCoordinator.removeFullscreenListener(fullscreenListener)
  }
}
