/*
 * Shows the VAS resource as a paused, ready-to-play, single-item playlist while a cast session is
 * running, and lets the user press play to load it again with castForceReplace set. The init block
 * installs the UI actions, registers a fullscreen listener and pushes the first state. Later
 * pushes happen only on fullscreen changes. destroy removes the listener.
 */
package de.renmezo.oasisplayer.cast

import android.content.Context

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener
import de.renmezo.oasisplayer.player_api.isLive
import de.renmezo.oasisplayer.player_api.isVasContentResource

class CastNoForceReplaceUiAdapter(
  private val context: Context,
  private val cast: OasisCast,
  private val orchestrator: CastOrchestrator,
  private val state: CastOrchestrator.State.CastNoForceReplace,
  private val uiInterface: UiInterface,
  private val fullscreenCoordinator: FullscreenCoordinator
) : UiAdapter {

  /**
   * Only the first resource is checked. Construction throws IllegalArgumentException if the list
   * is empty or its first entry is not a VAS resource, even when a later entry is one.
   */
  private val resource: ContentResource = requireNotNull(
      state.loadOptions.resources.firstOrNull()?.takeIf { it.isVasContentResource }
  ) { "BUG: Called without VAS content resource" }
  private val fullscreenListener = object : FullscreenListener {
    override fun onFullscreenChanged(isFullscreen: Boolean) {
      updateState()
    }
  }

  init {
    uiInterface.actions = object : UiActions {

      override fun play() {
        // Same options with castForceReplace set to true. The orchestrator then decides the next
        // state.
        orchestrator.load(state.loadOptions.copy(castForceReplace = true))
      }

      override fun enterFullscreen() {
        fullscreenCoordinator.setFullscreen(true)
      }

      override fun exitFullscreen() {
        fullscreenCoordinator.setFullscreen(false)
      }
    }
    fullscreenCoordinator.addFullscreenListener(fullscreenListener)
    updateState()
  }

  private fun updateState() {
    val isLive = resource.isLive
    val playlist = listOf(resource)
    val isFullscreen = fullscreenCoordinator.isFullscreen()
    // The name is read at each push, and pushes happen only at construction and on fullscreen
    // changes.
    val friendlyDeviceName = cast.currentState.friendlyDeviceName
    // Info text is only shown when the cast device reports a name
    val castInfoText = friendlyDeviceName?.let {
      context.getString(R.string.cast_no_force_replace_info, it)
    }

    // playlistIndex 0 selects the single resource in the playlist.
    uiInterface.setState(UiStateData(
        isPaused = true,
        isReadyForPlayback = true,
        isFullscreen = isFullscreen,
        isLivestream = isLive,
        playlist = playlist,
        playlistIndex = 0,
        infoText = castInfoText
    ))
  }

  override fun destroy() {
    fullscreenCoordinator.removeFullscreenListener(fullscreenListener)
  }
}
