/*
 * Drives the Oasis controls while a cast session is in a replay state. It publishes a fixed,
 * paused UI state for the first VAS content resource of the load options, and play reloads those
 * options through the orchestrator. Fullscreen changes publish the state again. destroy detaches
 * the fullscreen listener.
 */
package de.renmezo.oasisplayer.cast

import android.content.Context

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener
import de.renmezo.oasisplayer.player_api.isVasContentResource

internal class CastReplayUiAdapter(
    private val context: Context,
    private val cast: OasisCast,
    private val orchestrator: CastOrchestrator,
    private val state: CastOrchestrator.State.CastReplay,
    private val uiInterface: UiInterface,
    private val fullscreenCoordinator: FullscreenCoordinator
) : UiAdapter {

    /**
     * Construction throws IllegalArgumentException when the first resource is missing or is not a
     * VAS content resource, and only that first resource is ever shown.
     */
    private val resource = state.loadOptions.resources.firstOrNull()?.takeIf { it.isVasContentResource }
        ?: throw IllegalArgumentException("BUG: Called without VAS content resource")

    private val fullscreenListener = object : FullscreenListener {
        override fun onFullscreenChanged(isFullscreen: Boolean) {
            // Rebuilds the whole UI state so that isFullscreen follows the coordinator.
            updateState()
        }
    }

    init {
        uiInterface.actions = (object : UiActions {
            override fun play() {
                // Play hands the stored load options to the orchestrator again rather than
                // resuming playback on the cast device.
                orchestrator.load(state.loadOptions)
            }

            override fun enterFullscreen() {
                fullscreenCoordinator.setFullscreen(true)
            }

            override fun exitFullscreen() {
                fullscreenCoordinator.setFullscreen(false)
            }
        })
        fullscreenCoordinator.addFullscreenListener(fullscreenListener)
        // Publishes the initial state at once, because nothing else triggers it until fullscreen
        // changes.
        updateState()
    }

    private fun updateState() {
        // Position is set to the duration and isPaused to true, so the controls present the item
        // as paused at its end.
        uiInterface.setState(
            UiStateData(
                playlist = listOf(resource),
                isFullscreen = fullscreenCoordinator.isFullscreen(),
                duration = state.duration,
                position = state.duration,
                isPaused = true,
                isReadyForPlayback = true,
                playlistIndex = 0,
                infoText = cast.currentState.friendlyDeviceName?.let {
                    // infoText stays null when the cast state has no friendly device name.
                    context.getString(R.string.cast_casting_to_device_text, it)
                }
            )
        )
    }

    override fun destroy() {
        fullscreenCoordinator.removeFullscreenListener(fullscreenListener)
    }
}
