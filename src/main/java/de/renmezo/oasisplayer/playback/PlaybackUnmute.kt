/*
 * Builds an action that unmutes the player with the given origin when invoked.
 */
package de.renmezo.oasisplayer.playback

import timber.log.Timber

internal fun Playback.unmuteAction(origin: String): () -> Unit = {
    Timber.d("unmute() with origin=$origin")
    videoPlayer.mute(false, origin)
}
