/*
 * Bridges the Oasis controls and a live cast session in both directions. UI actions are forwarded
 * as play, pause, seek and fullscreen calls, and each cast state or fullscreen change is turned
 * into a fresh UiStateData. Both listeners funnel into updateState, which reads the given cast
 * state and the coordinator. The constructor itself publishes no state. destroy must be called to
 * unregister both listeners.
 */
package de.renmezo.oasisplayer.cast

import android.content.Context

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener
import de.renmezo.oasisplayer.player_api.isLive

/**
 * This adapter provides glue between the oasis ui controls and the cast api controls in the background.
 */
internal class CastingUiAdapter(
    private val context: Context,
    private val cast: OasisCast,
    private val uiInterface: UiInterface,
    private val fullscreenCoordinator: FullscreenCoordinator
) : UiAdapter {

    /**
     * Set by destroy so that a callback delivered afterwards does not push state into the UI.
     */
    private var isDisposed = false

    private val fullscreenListener = object : FullscreenListener {
        override fun onFullscreenChanged(isFullscreen: Boolean) {
            updateState(cast.currentState)
        }
    }

    /**
     * Kept in a field so the same lambda instance can be passed to removeListener in destroy.
     */
    private val castListener = { state: OasisCastState ->
        updateState(state)
    }

    init {
        uiInterface.actions = (object : UiActions {
            override fun seekTo(position: Double) {
                cast.seekTo(position)
                cast.play() // Ensure playback starts after a seek.
            }

            override fun play() {
                cast.play()
            }

            override fun pause() {
                cast.pause()
            }

            override fun enterFullscreen() {
                fullscreenCoordinator.setFullscreen(true)
            }

            override fun exitFullscreen() {
                fullscreenCoordinator.setFullscreen(false)
            }
        })
        cast.addListener(castListener)
        fullscreenCoordinator.addFullscreenListener(fullscreenListener)
    }

    private fun updateState(state: OasisCastState) {
        if (isDisposed) return

        val nowPlaying = state.nowPlaying
        // A missing now-playing item or a missing resource counts as not live.
        val isLive = nowPlaying?.contentResource?.isLive == true
        val playbackState = state.playbackState

        // Zero or negative durations become null. For example, a duration of 0.0 yields null,
        // which also hides the position below.
        val durationSeconds = nowPlaying?.duration?.takeIf { it > 0.0 }

        // Flags come from the playback state: Buffering and Loading mean stalling, and anything
        // except Idle means started. A present item yields a one-entry playlist at index 0;
        // otherwise the playlist is empty and the index is null.
        uiInterface.setState(
            UiStateData(
                duration = durationSeconds,
                isFullscreen = fullscreenCoordinator.isFullscreen(),
                isLivestream = isLive,
                isPaused = playbackState == OasisCastPlaybackState.Paused,
                isPlaying = playbackState == OasisCastPlaybackState.Playing,
                isReadyForPlayback = state.isReadyForPlayback,
                isStalling = playbackState == OasisCastPlaybackState.Buffering ||
                    playbackState == OasisCastPlaybackState.Loading,
                isStarted = playbackState != OasisCastPlaybackState.Idle,
                playlist = nowPlaying?.contentResource?.let { listOf(it) } ?: emptyList(),
                playlistIndex = nowPlaying?.let { 0 },
                // The position is only shown when a valid duration is known.
                position = if (durationSeconds != null) nowPlaying?.position else null,
                infoText = state.friendlyDeviceName?.let {
                    context.getString(R.string.cast_casting_to_device_text, it)
                }
            )
        )
    }

    override fun destroy() {
        // The flag is set first, so any update that arrives while the listeners are being removed
        // is ignored.
        isDisposed = true
        fullscreenCoordinator.removeFullscreenListener(fullscreenListener)
        cast.removeListener(castListener)
    }

}
