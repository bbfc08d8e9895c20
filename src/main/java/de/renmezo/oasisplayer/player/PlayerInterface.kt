package de.renmezo.oasisplayer.player

import android.view.Surface
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.ui.SubtitleView
import de.renmezo.oasisplayer.error.OasisError
import java.util.Date

interface PlayerInterface {

    // region Player Events
    fun addPlayerStateListener(playerStateListener: PlayerStateListener)
    fun removePlayerStateListener(playerStateListener: PlayerStateListener)
    fun getAllListeners(): Collection<PlayerStateListener>
    fun clearListeners()

    /**
     * No method has a default body, so every implementation, including PlayerStateListenerHolder,
     * must override all eleven callbacks.
     */
    interface PlayerStateListener {
        fun onTextTracksUpdated(subtitles: List<Subtitle>)
        fun onAudioTracksUpdated(audioTracks: List<OasisAudioTrack>)
        fun onPlayerEvent(event: PlayerEvent)
        fun onContentSet(jsSource: JSSource)
        fun onVideoSizeChanged(width: Int, height: Int)
        fun onVideoInputFormatChanged(format: Format)
        // origin may be null, as it may in mute and trackDeviceVolumeUpdate, so listeners must
        // handle a missing origin.
        fun onVolumeChanged(volume: Float, isMuted: Boolean, origin: String?)
        fun onSeekTo(from: Long, to: Long)
        // This is the listener counterpart of seekTo(timestamp: Date), just as the Long overload
        // mirrors seekTo(positionTo: Long).
        fun onSeekTo(from: Date, to: Date)
        fun onMetadataReceived(type: String, data: Map<String, Any>)
        fun onError(e: OasisError)
    }
    // endregion

    // region Playback
    var playWhenReady: Boolean
    val isSeeking: Boolean
    val isStalled: Boolean
    fun getCurrentPosition(): Long
    fun getBufferedPosition(): Long
    fun getBufferPercentage(): Int
    fun getDuration(): Long?
    fun getDistanceToLive(): Long?

    fun getCurrentTimestamp(): Date?
    fun getSeekableRange(): DoubleArray?

    /**
     * initialPositionMs defaults to null, so a caller that omits it passes no start position.
     */
    fun setContent(jsSource: JSSource, initialPositionMs: Long? = null)
    fun stop()
    fun release()
    fun releasePlayer()

    // Set repeat mode, for repeat use Player.REPEAT_MODE_ALL, for no repeat Player.REPEAT_MODE_OFF
    fun setRepeatMode(repeatMode: Int = Player.REPEAT_MODE_OFF)

    fun seekTo(positionTo: Long)

    // Seek to timestamp
    fun seekTo(timestamp: Date)

    fun seekToLive()
    // endregion

    // region Surface

    /**
     * This is the [Surface] for the video content.
     */
    val surface: Surface?

    fun setSurface(surface: Surface)

    fun clearSurface()
    // endregion

    // region Subtitles
    fun setSubtitleView(subtitleView: SubtitleView?)
    fun clearSubtitle()
    fun selectSubtitle(subtitle: Subtitle): Subtitle?
    // endregion

    // region Audio
    /**
     * muting/unmuting the player's audio
     */
    fun mute(shouldMute: Boolean, origin: String?)
    var audioOnly: Boolean

    /**
     * controlling the device's audio volume
     */
    fun trackDeviceVolumeUpdate(volume: Float, origin: String?)
    fun getDeviceVolume(): Float

    // endregion

    fun isMuted(): Boolean

    val isDrm: Boolean

    var silentPlayback: Boolean


    /**
     * Reordering or inserting constants changes their ordinal values.
     */
    enum class PlayerEvent {
        PREPARING,      // Spinner should be shown
        PREPARED,       // Playback of main content can start here
        BUFFERING,      // Spinner should be shown
        READY,          // Got data, playback can run
        PLAY,           // Play started
        PAUSE,          // Play paused
        ENDED,          // Media session has ended
        RELEASED        // Player is not useable in this state
    }
}
