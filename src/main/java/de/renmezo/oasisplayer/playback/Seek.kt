/*
 * Seeks the prepared player to a position in seconds after emitting ON_SEEK. Calls made before
 * preparation are only logged.
 */
package de.renmezo.oasisplayer.playback

import timber.log.Timber

internal suspend fun Playback.seek(position: Double) {
    Timber.d("seek($position) - isPlayerPrepared = $isPlayerPrepared")

    // E.g. 3.25 s → 3250 ms.
    val longPosition = (position * 1000L).toLong()

    if (isPlayerPrepared) {
        emitEvent(NativePlaybackEvent.ON_SEEK)

        videoPlayer.seekTo(longPosition)
    } else {
        Timber.w("Playback.seek() was called before the player has been prepared and will be ignored.")
    }
}
