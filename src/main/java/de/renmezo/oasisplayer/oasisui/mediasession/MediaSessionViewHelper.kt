/*
 * Follows the media session of whichever player is attached to the ViewPlayerHolder and reports it
 * through two callbacks. onAttachedToWindow registers the holder listener. When a player attaches,
 * the helper subscribes to that player's session events, which store the session and call
 * onSessionAvailable, or drop it and call onClearSession. When the player or the view detaches,
 * clearSession reports the held session and unsubscribes from the stored player.
 */
package de.renmezo.oasisplayer.oasisui.mediasession

import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.oasisui.ViewPlayerHolder
import de.renmezo.oasisplayer.player_api.OasisPlayer

@InternalOasisApi
class MediaSessionViewHelper(
    private val viewPlayerHolder: ViewPlayerHolder,
    private val onSessionAvailable: (OasisMediaSession) -> Unit,
    private val onClearSession: (OasisMediaSession) -> Unit
) {

    /**
     * Set when the player reports a created session. Nulled on release or in clearSession.
     */
    private var mediaSession: OasisMediaSession? = null
    private var player: OasisPlayer? = null

    private val mediaSessionListener = object : OasisPlayer.MediaSessionListener {
        override fun onMediaSessionCreated(mediaSession: OasisMediaSession) {
            this@MediaSessionViewHelper.mediaSession = mediaSession
            onSessionAvailable(mediaSession)
        }

        override fun onMediaSessionRelease(mediaSession: OasisMediaSession) {
            this@MediaSessionViewHelper.mediaSession = null
            onClearSession(mediaSession)
        }
    }

    private val playerAttachedListener = object : ViewPlayerHolder.Listener {
        override fun onPlayerAttached(player: OasisPlayer) {
            player.addMediaSessionListener(mediaSessionListener)
            this@MediaSessionViewHelper.player = player
        }

        override fun onPlayerDetached(player: OasisPlayer) {
            // The detached player argument is not used. clearSession works from the stored player
            // field.
            clearSession()
        }
    }

    fun onAttachedToWindow() {
        viewPlayerHolder.addListener(playerAttachedListener)
    }

    fun onDetachedFromWindow() {
        viewPlayerHolder.removeListener(playerAttachedListener)
        clearSession()
    }

    private fun clearSession() {
        // onClearSession is called only when a session is held. A second clearSession, for example
        // player detach followed by window detach, therefore reports nothing again.
        mediaSession?.let(onClearSession)

        mediaSession = null
        player?.removeMediaSessionListener(mediaSessionListener)
        player = null
    }
}
