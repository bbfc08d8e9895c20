package de.renmezo.oasisplayer.radio

import android.support.v4.media.session.MediaSessionCompat

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands the media session token of the running [OasisRadioService] to views that control it (MiniControlsView).
 * A listener added while a session is running gets its token at once; later tokens reach every listener.
 */
object OasisRadioController {
    private val listeners = CopyOnWriteArraySet<(MediaSessionCompat.Token) -> Unit>()
    private var token: MediaSessionCompat.Token? = null

    /**
     * Set by the service when its session is created, and to null when the service is destroyed.
     */
    fun setToken(token: MediaSessionCompat.Token?) {
        this.token = token
        token?.let { listeners.forEach { listener -> listener(it) } }
    }

    fun addListener(listener: (MediaSessionCompat.Token) -> Unit) {
        listeners.add(listener)
        token?.let(listener)
    }

    fun removeListener(listener: (MediaSessionCompat.Token) -> Unit) {
        listeners.remove(listener)
    }
}
