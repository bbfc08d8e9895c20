package de.renmezo.oasisplayer.playback

import de.renmezo.oasisplayer.utils.Lumber

/**
 * Returns an action. Nothing is unmuted until the lambda is invoked.
 */
internal fun Playback.unmuteAction(origin: String): () -> Unit = {
    Lumber.d("unmute() with origin=$origin")
    videoPlayer.mute(false, origin)
}
