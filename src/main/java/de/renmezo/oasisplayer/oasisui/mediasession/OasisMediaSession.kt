/*
 * Connects an OasisPlayer to a MediaSessionCompat. In init the class registers itself with the
 * player as a UI. Each setState then publishes playback state and metadata, and marks the session
 * active only when the state is not a Chromecast one. Incoming session callbacks go first to the
 * optional delegate. Unless the delegate returns true, they are mapped onto the UiActions the
 * player supplied. releaseMediaSession unregisters the UI, releases the session and drops the
 * delegate.
 */
package de.renmezo.oasisplayer.oasisui.mediasession

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.player_api.OasisPlayer
import timber.log.Timber

class OasisMediaSession(
    private val player: OasisPlayer,
    private val mediaSession: MediaSessionCompat = MediaSessionCompat(
        player.environment.context, "OasisMediaSession"
    )
) {

    /**
     * Reused across updates. Every update calls setState and setActions again, so no stale value
     * carries over.
     */
    private val stateBuilder = PlaybackStateCompat.Builder()

    /**
     * Stays EmptyUiActions until the player assigns actions through uiInterface.
     */
    private var actions: UiActions = EmptyUiActions
    /**
     * Kept so the skip callbacks can work from the current playlistIndex.
     */
    private var latestState: UiState? = null

    private val uiInterface = object : UiInterface {
        override var actions: UiActions
            get() = this@OasisMediaSession.actions
            set(value) {
                this@OasisMediaSession.actions = value
            }

        override fun setState(state: UiState) {
            this@OasisMediaSession.latestState = state
            updatePlaybackState(state)
            updateMetadata(state)
            mediaSession.isActive = !state.isChromecast
        }
    }

    /**
     * A delegate method returning true consumes the callback and skips the default action.
     */
    @InternalOasisApi
    var mediaSessionCallbackDelegate: OasisMediaSessionDelegate? = null

    private val mediaSessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            // The check `!= true` covers both a null delegate and a delegate returning false.
            if (mediaSessionCallbackDelegate?.onPlay() != true) {
                actions.play()
            }
        }

        override fun onPause() {
            if (mediaSessionCallbackDelegate?.onPause() != true) {
                actions.pause()
            }
        }

        // Stop has no fallback action. It is only passed on to the delegate.
        override fun onStop() {
            mediaSessionCallbackDelegate?.onStop()
        }

        override fun onSkipToNext() {
            if (mediaSessionCallbackDelegate?.onNext() == true) {
                return
            }

            // With index 3, next asks for index 4. If no state has arrived yet or the index is
            // null, nothing happens.
            latestState?.playlistIndex?.let { index ->
                actions.skipToPlaylistIndex(index + 1)
            }
        }

        override fun onSkipToPrevious() {
            if (mediaSessionCallbackDelegate?.onPrevious() == true) {
                return
            }

            latestState?.playlistIndex?.let { index ->
                actions.skipToPlaylistIndex(index - 1)
            }
        }

        override fun onFastForward() {
            if (mediaSessionCallbackDelegate?.onFastForward() != true) {
                // Fast forward passes 15.0 and rewind passes -15.0, the same units as seekTo
                // below.
                actions.seek(15.0)
            }
        }

        override fun onRewind() {
            if (mediaSessionCallbackDelegate?.onRewind() != true) {
                actions.seek(-15.0)
            }
        }

        override fun onSeekTo(pos: Long) {
            if (mediaSessionCallbackDelegate?.onSeekTo(pos) != true) {
                // The session gives milliseconds, and seekTo takes seconds: 90500 becomes 90.5.
                actions.seekTo(pos / 1000.0)
            }
        }
    }


    init {
        Timber.d("MediaSession init")
        player.addUi(uiInterface)

        mediaSession.apply {
            // No media-button receiver PendingIntent is registered for this session.
            setMediaButtonReceiver(null)
            // An empty initial state is published before any player state arrives.
            setPlaybackState(stateBuilder.build())
            setCallback(mediaSessionCallback)
        }
    }

    val controller: MediaControllerCompat get() = mediaSession.controller
    val token: MediaSessionCompat.Token get() = mediaSession.sessionToken
    val isActive: Boolean get() = mediaSession.isActive

    internal fun releaseMediaSession() {
        Timber.d("MediaSession releaseMediaSession")
        player.removeUi(uiInterface)
        mediaSession.release()
        mediaSessionCallbackDelegate = null
    }

    private fun updatePlaybackState(state: UiState) {
        // Seconds are converted to milliseconds, so 12.345 becomes 12345. A null position is
        // reported as 0, and the speed is always 1.
        val position = state.position?.let { (it * 1000).toLong() } ?: 0L

        stateBuilder.setState(getPlaybackState(state), position, 1f)

        if (state.isAd) {
            // No transport actions are offered while an ad is playing
            stateBuilder.setActions(0L)
        } else {
            stateBuilder.setActions(
                PlaybackStateCompat.ACTION_STOP
                        or PlaybackStateCompat.ACTION_PAUSE
                        or PlaybackStateCompat.ACTION_PLAY
                        or PlaybackStateCompat.ACTION_PLAY_PAUSE
                        or PlaybackStateCompat.ACTION_SEEK_TO
                        or PlaybackStateCompat.ACTION_FAST_FORWARD
                        or PlaybackStateCompat.ACTION_REWIND
                        or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            )
        }

        mediaSession.setPlaybackState(stateBuilder.build())
    }

    private fun updateMetadata(state: UiState) {
        val nowPlaying = state.nowPlaying
        val title = nowPlaying?.title
        val id = nowPlaying?.id
        val subtitle = nowPlaying?.subtitle
        // The duration goes from seconds to milliseconds. A null duration leaves the duration key
        // out instead of writing a value.
        val duration = state.duration?.let { (it * 1000.0).toLong() }

        val metadataBuilder = MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
            duration?.let { putLong(MediaMetadataCompat.METADATA_KEY_DURATION, it) }
        }

        mediaSession.setMetadata(metadataBuilder.build())
    }

    /**
     * Error wins over everything else. A ready, non-stalling state maps to playing, paused or
     * none. Anything else, including ready but stalling, counts as buffering.
     */
    @PlaybackStateCompat.State
    private fun getPlaybackState(state: UiState) = when {
        state.error != null -> PlaybackStateCompat.STATE_ERROR
        state.isReadyForPlayback && !state.isStalling -> when {
            state.isPlaying -> PlaybackStateCompat.STATE_PLAYING
            state.isPaused -> PlaybackStateCompat.STATE_PAUSED
            else -> PlaybackStateCompat.STATE_NONE
        }
        else -> PlaybackStateCompat.STATE_BUFFERING
    }
}
