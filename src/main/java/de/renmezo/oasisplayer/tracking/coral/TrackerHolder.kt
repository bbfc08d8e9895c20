/*
 * Sends each tracking event to every registered tracker on the main thread. Trackers are kept in a
 * copy-on-write set, so adding or removing one during a dispatch does not disturb that pass. Each
 * event runs in its own coroutine under a supervisor job.
 */
package de.renmezo.oasisplayer.tracking.coral

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class TrackerHolder: OasisCoreTrackingProvider, CoroutineScope {

    /**
     * Under a SupervisorJob, a failing event coroutine does not cancel the scope, so later events
     * still launch.
     */
    private val mainJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext get() = mainJob + Dispatchers.Main

    private val trackers: MutableSet<TrackerInterface> = CopyOnWriteArraySet()

    fun addTracker(tracker: TrackerInterface) { trackers.add(tracker) }
    fun removeTracker(tracker: TrackerInterface) { trackers.remove(tracker) }
    fun removeAllTrackers() = trackers.clear()

    override fun track(eventName: String, payload: JsonObjectWrapper) {
        launch {
            trackers.forEach { tracker ->
                try {
                    tracker.track(eventName, payload.jsonString)
                } catch (t: Throwable) {
                    Timber.w("Coral native error: $t")
                }
            }
        }
    }
}
