/*
 * Fans out player events: the holder is itself a PlayerStateListener, and each callback it
 * receives is passed on unchanged to every listener in the inherited callbacks collection, in that
 * collection's iteration order. Code that produces events can therefore talk to one listener
 * object, while observers register and unregister through the CallbackHolder base.
 */
package de.renmezo.oasisplayer.player

import androidx.media3.common.Format
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.utils.CallbackHolder
import java.util.Date

/**
 * Util used to hold the playerStateListeners and delegate their action calls
 */
internal class PlayerStateListenerHolder :
    CallbackHolder<PlayerInterface.PlayerStateListener>(),
    PlayerInterface.PlayerStateListener {

    override fun onTextTracksUpdated(textTracks: List<Subtitle>) {
        callbacks.forEach { listener -> listener.onTextTracksUpdated(textTracks) }
    }

    override fun onAudioTracksUpdated(audioTracks: List<OasisAudioTrack>) {
        callbacks.forEach { listener -> listener.onAudioTracksUpdated(audioTracks) }
    }

    /**
     * If one listener throws, the listeners after it get nothing, because forEach has no
     * per-listener error handling.
     */
    override fun onPlayerEvent(event: PlayerInterface.PlayerEvent) {
        callbacks.forEach { listener -> listener.onPlayerEvent(event) }
    }

    override fun onContentSet(jsSource: JSSource) {
        callbacks.forEach { listener -> listener.onContentSet(jsSource) }
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        callbacks.forEach { listener -> listener.onVideoSizeChanged(width, height) }
    }

    override fun onVideoInputFormatChanged(format: Format) {
        callbacks.forEach { listener -> listener.onVideoInputFormatChanged(format) }
    }

    override fun onVolumeChanged(volume: Float, isMuted: Boolean, origin: String?) {
        callbacks.forEach { listener -> listener.onVolumeChanged(volume, isMuted, origin) }
    }

    override fun onSeekTo(from: Long, to: Long) {
        callbacks.forEach { listener -> listener.onSeekTo(from, to) }
    }

    /**
     * The two seek overloads are forwarded separately, so listeners get the same form, Long or
     * Date, that the seek was reported in.
     */
    override fun onSeekTo(from: Date, to: Date) {
        callbacks.forEach { listener -> listener.onSeekTo(from, to) }
    }

    override fun onMetadataReceived(type: String, data: Map<String, Any>) {
        callbacks.forEach { listener -> listener.onMetadataReceived(type, data) }
    }

    override fun onError(e: OasisError) {
        callbacks.forEach { listener -> listener.onError(e) }
    }
}
