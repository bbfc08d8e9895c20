/*
 * Adapts OasisCast to the OasisPlayerClient interface: pause, play and seekTo pass straight
 * through to OasisCast. playerState, audioOnly and silentPlayback are only stored here, and
 * lifecycleOwner discards assignments and always reads null.
 */
package de.renmezo.oasisplayer.cast

import androidx.lifecycle.LifecycleOwner
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.player_api.OasisPlayerClient
import de.renmezo.oasisplayer.player_api.RepeatMode

class OasisCastPlayerClient(private val oasisCast: OasisCast) : OasisPlayerClient {
    override var playerState: OasisPlayer.PlayerState = OasisPlayer.PlayerState()
    override var audioOnly: Boolean = false
    override var silentPlayback: Boolean = false
    override var lifecycleOwner: LifecycleOwner?
        get() = null
        set(value) {}

    override fun pause() {
        oasisCast.pause()
    }

    override fun play() {
        oasisCast.play()
    }

    /**
     * The value is handed over unchanged, so OasisCast alone decides whether it means seconds or a
     * timestamp.
     */
    override fun seekTo(secondsOrTimestamp: Double) {
        oasisCast.seekTo(secondsOrTimestamp)
    }

    override fun setRepeatMode(repeatMode: RepeatMode) {
    }
}
