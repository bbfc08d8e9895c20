/*
 * Declares every call the JS side can make on native playback, and Playback implements it. Getters
 * return values to the bridge synchronously, commands return nothing, and loading and seeking
 * return a Deferred that JS can await. Picture-in-picture and AirPlay report false unless an
 * implementation overrides them.
 */
package de.renmezo.oasisplayer.playback

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import kotlinx.coroutines.Deferred

/**
 * This is the interface for everything JS can directly call on the player.
 */
internal interface PlaybackPlayerApi : JsToNativeInterface {

    fun getBoundingClientRect(): JsonObjectWrapper
    fun getVolume(): Float
    fun getCurrentPositionInfo(): JsonObjectWrapper
    fun getSeekableRange(): DoubleArray
    fun getDuration(): Double?
    fun isMuted(): Boolean

    fun isSilentPlayback(): Boolean

    fun isFullscreen(): Boolean?

    /**
     * @see [isFullscreen]
     */
    fun isAudioOnly(): Boolean?
    fun isStalled(): Boolean

    fun pause()
    fun play()
    fun reset()
    fun destroy()
    /**
     * initialPositionSec is in seconds; null passes no start position.
     */
    fun loadSource(source: JsonObjectWrapper, initialPositionSec: Double?): Deferred<Unit>
    fun getPreferredSource(sources: Array<JsonObjectWrapper>): JsonObjectWrapper
    fun enterFullscreen()
    fun exitFullscreen()
    fun setVolume(volume: Float, origin: String?)
    fun unmute(origin: String?)
    fun mute(origin: String?)
    /**
     * seekTo is in seconds, while seekToMsecsSinceEpoch takes wall-clock milliseconds.
     */
    fun seek(seekTo: Double): Deferred<Unit>
    fun seekToMsecsSinceEpoch(msecs: Long): Deferred<Unit>
    fun seekToLive(): Deferred<Unit>
    fun selectAudioTrack(audioTrack: JsonObjectWrapper)
    fun selectSubtitle(subtitle: JsonObjectWrapper)
    fun startCutInAd(cutInAd: JsValue)
    fun stopCutInAd()

    val isPictureInPictureAvailable: Boolean
        get() = false

    val isAirPlayAvailable: Boolean
        get() = false
}
