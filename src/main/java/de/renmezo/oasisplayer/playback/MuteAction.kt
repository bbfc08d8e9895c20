package de.renmezo.oasisplayer.playback

import de.renmezo.oasisplayer.utils.Lumber

private class MuteAction(val origin: String, val playback: Playback) : () -> Unit {
    override fun invoke() {
        Lumber.d("mute() with origin=$origin")
        // Always mutes; origin is only passed along with the request.
        playback.videoPlayer.mute(true, origin)
    }
}
