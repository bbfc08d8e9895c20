/*
 * Declares the player commands again as a NativeToJsInterface for the JS bridge. Unlike UiActions,
 * none of these has a default body, and commands that carry data get it as a JsonObjectWrapper
 * instead of typed arguments.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.NativeToJsInterface

interface UiActionsJsInterface : NativeToJsInterface {
    fun play()

    fun pause()

    fun mute()

    fun unmute()

    fun setVolume(payload: JsonObjectWrapper)

    /**
     * Seeks to position
     */
    suspend fun seekTo(payload: JsonObjectWrapper)

    /**
     * Seeks back or forwards by offset.
     */
    fun seek(payload: JsonObjectWrapper)

    fun seekStart()

    fun seekEnd()

    fun selectSubtitle(payload: JsonObjectWrapper)

    fun selectAudioTrack(payload: JsonObjectWrapper)

    fun replay()

    fun skipToNextVideo()

    fun skipToPreviousVideo()

    fun skipToPlaylistIndex(payload: JsonObjectWrapper)

    fun skipToNextTeaser(payload: JsonObjectWrapper)

    fun playRecommendationIndex(payload: JsonObjectWrapper)

    fun enterFullscreen()

    fun exitFullscreen()
}
