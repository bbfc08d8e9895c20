/*
 * Defines the commands a player UI can send to the player. Every method has an empty default body,
 * so an implementation overrides only the commands it handles and the rest do nothing.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle

interface UiActions {
    fun play() {}

    fun pause() {}

    fun mute() {}

    fun unmute() {}

    fun setVolume(volume: Int) {}

    /**
     * Seeks to position
     */
    fun seekTo(position: Double) {}

    /**
     * Seeks back or forwards by offset.
     */
    fun seek(offset: Double) {}

    fun seekStart() {}

    fun seekEnd() {}

    /**
     * The parameter is nullable, and the default body ignores it either way.
     */
    fun selectSubtitle(subtitle: Subtitle?) {}

    /**
     * Also nullable, and the default body likewise does nothing with it.
     */
    fun selectAudioTrack(audioTrack: OasisAudioTrack?) {}

    fun skipToNextVideo() {}

    fun skipToPreviousVideo() {}

    fun skipToPlaylistIndex(index: Int) {}

    fun trackNextVideoTeaser(isAuto: Boolean) {}

    fun adSlotClicked() {}

    fun skipToNextTeaser(isAuto: Boolean) {}

    fun replay() {}

    fun playRecommendationIndex(index: Int, isAuto: Boolean) {}

    fun enterFullscreen() {}

    fun exitFullscreen() {}
}
