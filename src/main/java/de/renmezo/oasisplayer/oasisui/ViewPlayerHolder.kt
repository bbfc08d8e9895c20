/*
 * Holds the current player, starting and stopping the service locator around each change and
 * telling listeners about attach and detach.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator
import de.renmezo.oasisplayer.player_api.OasisPlayer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.Delegates

@InternalOasisApi
public class ViewPlayerHolder(internal val serviceLocator: ServiceLocator) {

    /**
     * Old player is detached and the locator stopped before the locator starts and the new player
     * is attached; assigning the same player runs both halves.
     */
    public var player: OasisPlayer? by Delegates.observable<OasisPlayer?>(null) { _, oldPlayer, newPlayer ->
        oldPlayer?.let { p ->
            listeners.forEach { it.onPlayerDetached(p) }
            serviceLocator.stop()
        }
        newPlayer?.let { p ->
            serviceLocator.start()
            listeners.forEach { it.onPlayerAttached(p) }
        }
    }

    /**
     * Copy-on-write lets callbacks add or remove listeners during iteration.
     */
    internal val listeners: MutableList<Listener> = CopyOnWriteArrayList()

    @Suppress("unused")
    public fun addListener(listener: Listener) {
        // A listener added after attachment gets the current player immediately.
        player?.let { listener.onPlayerAttached(it) }
        listeners += listener
    }

    @Suppress("unused")
    public fun removeListener(listener: Listener) {
        listeners -= listener
    }

    public interface Listener {
        @Suppress("EmptyFunctionBlock", "unused")
        public fun onPlayerAttached(player: OasisPlayer) {
        }

        @Suppress("EmptyFunctionBlock", "unused")
        public fun onPlayerDetached(player: OasisPlayer) {
        }
    }
}
