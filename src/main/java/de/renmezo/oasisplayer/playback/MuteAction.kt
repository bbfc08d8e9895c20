/*
 * Wraps a mute call on the playback's video player, tagged with its origin, as a no-argument
 * function.
 */
package de.renmezo.oasisplayer.playback

import timber.log.Timber

private class MuteAction(val origin: String, val playback: Playback) : () -> Unit {
    override fun invoke() {
        Timber.d("mute() with origin=$origin")
        playback.videoPlayer.mute(true, origin)
    }
}
