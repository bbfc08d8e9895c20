/*
 * Holds an immutable OasisPlayer.PlayerState and answers most OasisPlayerClient calls by swapping
 * in a modified copy, so caller requests are recorded without anything being played. Every setter
 * and command goes through the private update, which applies a transform to the current state and
 * stores the result; getters read playerState directly. Repeat mode and lifecycle owner are not
 * recorded.
 */
package de.renmezo.oasisplayer.player_api

import androidx.lifecycle.LifecycleOwner
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.oasiscore.OasisTokenType

@InternalOasisApi
class BootstrapClient(
    override var playerState: OasisPlayer.PlayerState = OasisPlayer.PlayerState()
) : OasisPlayerClient {

    override var silentPlayback: Boolean
        get() = playerState.silentPlayback
        set(value) = update { it.copy(silentPlayback = value) }

    override var audioOnly: Boolean
        get() = playerState.audioOnly
        set(value) = update { it.copy(audioOnly = value) }

    override fun play() = update { it.copy(playWhenReady = true) }

    override fun pause() = update { it.copy(playWhenReady = false) }

    override fun mute() = update { it.copy(muted = true) }

    override fun unmute() = update { it.copy(muted = false) }

    override fun addContent(contentResources: List<ContentResource>) = update {
        it.copy(contentResources = it.contentResources + contentResources)
    }

    /**
     * Out-of-range indexes leave the state unchanged. This covers negative indexes and any index
     * on an empty list; for example, index 3 on a two-item list is ignored.
     */
    override fun removeContentAtIndex(index: Int) = update { playerState ->
        if (index in 0..playerState.contentResources.lastIndex) {
            val newContentResources = playerState.contentResources.toMutableList()
            newContentResources.removeAt(index)
            playerState.copy(contentResources = newContentResources)
        } else {
            playerState
        }
    }

    override val playlistIndex: Int?
        get() = playerState.playlistIndex

    /**
     * The index is stored as given, with no bounds check against contentResources.
     */
    override fun setPlaylistIndex(index: Int) = update { it.copy(playlistIndex = index) }

    override fun registerTokenCallback(callback: () -> Map<OasisTokenType, Any?>) {
        update { playerState ->
            playerState.copy(tokenCallback = callback)
        }
    }

    /**
     * Repeat mode is not kept in the state.
     */
    override fun setRepeatMode(repeatMode: RepeatMode) {}

    // The bootstrap client has no lifecycle; assignments are ignored.
    override var lifecycleOwner: LifecycleOwner?
        get() = null
        set(value) {}

    private fun update(updater: (OasisPlayer.PlayerState) -> OasisPlayer.PlayerState) {
        playerState = updater.invoke(playerState)
    }
}
