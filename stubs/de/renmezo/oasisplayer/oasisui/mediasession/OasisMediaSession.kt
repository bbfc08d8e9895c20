// PLACEHOLDER, not the player's media session: the type and the one member that OasisPlayer calls, so the core
// compiles while src/main/java/.../oasisui/mediasession is kept out of the build. Delete it when the cast, radio,
// media-session and open-measurement issue brings the real OasisMediaSession in. It holds no session.
package de.renmezo.oasisplayer.oasisui.mediasession

import android.support.v4.media.session.MediaSessionCompat
import de.renmezo.oasisplayer.player_api.OasisPlayer

class OasisMediaSession(private val player: OasisPlayer, private val mediaSession: MediaSessionCompat? = null) {
    internal fun releaseMediaSession() {}
}
