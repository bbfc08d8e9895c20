/*
 * Holds the settings the builder produces for the client: trackers, queue size, initial context,
 * the coroutine context factory and lifecycle callbacks.
 */
package de.jalrovik.easytracking.client

import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.EasyTrackerInterface
import kotlin.coroutines.CoroutineContext

/**
 * Used by [EasyTrackerClientBuilder] to build the [EasyTrackerClientImpl]
 */
data class EasyTrackerConfig (
    val trackers: List<EasyTrackerInterface>,
    var debug: Boolean,
    val queueSize: Int,
    val sharedJsBridge: Boolean,
    val initialContext: Map<String, Any>,
    val coroutineContextProvider: () -> CoroutineContext,
    var onError: ((error : EasyTrackerError) -> Unit)?,
    var onClientReady: (() -> Unit)?,
    var onClientDisposed: (() -> Unit)?
) {
    /**
     * Clears all three callbacks so later notifications reach no handler; the other fields stay
     * unchanged.
     */
    fun reset() {
        onClientReady = null
        onClientDisposed = null
        onError = null
    }
}
