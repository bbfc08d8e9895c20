/*
 * Declares the contract for a player client: content and playlist handling, playback and mute
 * control, view attachment, friendly obstructions, event listeners and teardown. Every method
 * except setRepeatMode has an empty default body, so an implementation overrides only what it
 * supports. The four var properties and setRepeatMode have no default and must be implemented.
 */
package de.renmezo.oasisplayer.player_api

import android.view.View
import androidx.lifecycle.LifecycleOwner
import de.renmezo.oasisplayer.oasiscore.OasisCoreEvent
import de.renmezo.oasisplayer.oasiscore.OasisTokenType
import de.renmezo.oasisplayer.widget.video.PlayerView
import kotlinx.serialization.json.JsonElement

interface OasisPlayerClient {

    fun setContentResourceEnhancer(enhancer: ContentResourceEnhancer?) { }

    /**
     * Defaults to null, meaning no playlist position is reported unless overridden.
     */
    val playlistIndex: Int?
        get() = null

    fun setPlaylistIndex(index: Int) { }

    fun setContent(contentResource: ContentResource) { }

    fun addContent(contentResources: List<ContentResource>) { }

    fun removeContentAtIndex(index: Int) { }

     var playerState: OasisPlayer.PlayerState

     var lifecycleOwner: LifecycleOwner?

     var silentPlayback: Boolean

     var audioOnly: Boolean

     fun registerTokenCallback(callback: () -> Map<OasisTokenType, Any?>) { }

     fun setRepeatMode(repeatMode: RepeatMode)

    fun attachPlayerView(playerView: PlayerView, releasePreviousSurfaceView: Boolean = true) { }

    fun detachPlayerView(releaseSurfaceView: Boolean) { }

    fun addFriendlyObstruction(view: View) { }

    fun removeFriendlyObstruction(view: View) { }

    fun unmute() { }

    fun mute() { }

    fun play() { }

    fun pause() { }

    fun seekTo(secondsOrTimestamp: Double) { }

    /**
     * The handler receives the event's arguments keyed by name, or null.
     */
    fun registerEventListener(
        event: OasisCoreEvent,
        handler: (arguments: Map<String, JsonElement>?) -> Unit
    ) { }

    fun removeEventListener(
        event: OasisCoreEvent,
        handler: (arguments: Map<String, JsonElement>?) -> Unit
    ) { }

    /**
     * Suspending, so it can only be called from a coroutine.
     */
    suspend fun destroy(abortReason: String? = null) { }
}
