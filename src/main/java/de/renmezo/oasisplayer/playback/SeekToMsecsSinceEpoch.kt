/*
 * Seeks the prepared player to a wall-clock instant, given as epoch milliseconds and wrapped in a
 * Date, after emitting ON_SEEK.
 */
package de.renmezo.oasisplayer.playback

import timber.log.Timber
import java.util.Date

internal suspend fun Playback.seekToMsecsSinceEpoch(msecsSinceEpoch: Long) {
    Timber.d("seekToMsecsSinceEpoch($msecsSinceEpoch) - isPlayerPrepared = $isPlayerPrepared")
    val seekToDate = Date(msecsSinceEpoch)
    // Unprepared calls only log a warning, and no event is emitted.
    if (isPlayerPrepared) {
        emitEvent(NativePlaybackEvent.ON_SEEK)
        videoPlayer.seekTo(seekToDate)
    } else {
        Timber.w("Playback.seekTo() was called before the player has been prepared and will be ignored.")
    }
}
