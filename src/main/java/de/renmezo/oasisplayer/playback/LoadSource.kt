/*
 * Loads a JSON source into the video player, then suspends until a CompletableDeferred is
 * completed. A newer load cancels the wait of an older one. Parse or player failures emit ON_ERROR
 * and propagate to the caller.
 */
package de.renmezo.oasisplayer.playback

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.player.JSSource
import timber.log.Timber
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.builtins.nullable

internal suspend fun Playback.loadSource(source: JsonObjectWrapper, initialPositionSec: Double?) {
    Timber.d("loading source ${source.getJsonString()} - initialPositionSec = $initialPositionSec")

    lastSource = source

    // The play flag and readiness are reset before loading. While isPlayerPrepared is false, seek
    // calls are ignored.
    videoPlayer.playWhenReady = (state as? Playback.State.Stopped)?.playWhenReady?:false
    isPlayerPrepared = false
    isSourceLoaded = false
    try {
        emitEvent(NativePlaybackEvent.ON_SOURCE_LOAD)
        val actualSource = JSON.decodeFromString(JSSource.serializer().nullable, source.getJsonString())
                ?: throw Exception("Cannot parse source")
        // Seconds become whole milliseconds, e.g. 12.5 → 12500.
        videoPlayer.setContent(actualSource, initialPositionSec?.let { (it * 1000L).toLong() })
        videoPlayer.playWhenReady = (state as? Playback.State.Stopped)?.playWhenReady?:false
        // Cancel the last source loading defer if there's one running
        loadSourceDeferred?.cancel()
        // Cancelling the old deferred makes an earlier waiting call return quietly through the
        // CancellationException branch. That branch must stay ahead of the Exception catch, or
        // cancellation would be reported as an error.
        loadSourceDeferred = CompletableDeferred()
        // Wait for the defer
        loadSourceDeferred?.await()
    } catch (e: CancellationException) {
        // Don't throw
    } catch (e: Exception) {
        // Cancel the source loading defer
        loadSourceDeferred?.cancel()
        emitEvent(NativePlaybackEvent.ON_ERROR, JsonObjectWrapper(
                "message" to e.toString()
        ))

        Timber.e(e)

        // Rethrow the exception
        throw e
    }

}
