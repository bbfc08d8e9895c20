/*
 * Tracks a fullscreen flag and notifies listeners only when the value actually changes. Two
 * coordinators can be chained so that each listens to the other through its private listener,
 * which forwards changes into setFullscreen. The equality check in setFullscreen stops the echo
 * from looping back. chain first copies this flag to the other coordinator, and unchain removes
 * both links.
 */
package de.renmezo.oasisplayer.player_api

import java.util.concurrent.CopyOnWriteArraySet

class FullscreenCoordinator {
    /**
     * The copy-on-write set lets listeners be added or removed while notification iterates.
     */
    private val fullscreenListeners: CopyOnWriteArraySet<FullscreenListener> = CopyOnWriteArraySet()
    private var isFullscreen: Boolean = false

    fun setFullscreen(newValue: Boolean) {
        if (newValue != isFullscreen) {
            isFullscreen = newValue
            fullscreenListeners.forEach {
                it.onFullscreenChanged(newValue)
            }
        }
    }

    fun chain(other: FullscreenCoordinator) {
        if (other == this) throw IllegalArgumentException("FullscreenCoordinator can't be chained with itself.")
        other.setFullscreen(isFullscreen)
        addFullscreenListener(other.listener)
        other.addFullscreenListener(listener)
    }

    fun unchain(other: FullscreenCoordinator) {
        removeFullscreenListener(other.listener)
        other.removeFullscreenListener(listener)
    }

    fun addFullscreenListener(listener: FullscreenListener) {
        fullscreenListeners.add(listener)
    }

    fun removeFullscreenListener(listener: FullscreenListener) {
        fullscreenListeners.remove(listener)
    }

    fun removeAllFullscreenListeners() {
        fullscreenListeners.clear()
    }

    fun hasFullscreenListeners() = fullscreenListeners.isNotEmpty()

    fun isFullscreen() = isFullscreen

    private val listener: FullscreenListener = object : FullscreenListener {
        override fun onFullscreenChanged(isFullscreen: Boolean) {
            setFullscreen(isFullscreen)
        }
    }
}
