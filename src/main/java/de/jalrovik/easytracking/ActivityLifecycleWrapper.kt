package de.jalrovik.easytracking

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * A wrapper class for [Application] lifecycle callbacks.
 *
 * This class can save events of [ActivityLifecycleCallbacks] to replay them to a registered listener.
 * See the [registerCallbacks] and [unregisterCallbacks] methods for more information.
 *
 */
class ActivityLifecycleWrapper : ActivityLifecycleCallbacks {

    private val callbacks = hashSetOf<ActivityLifecycleCallbacks>()
    private val events = arrayListOf<Event>()

    /**
     * Registers a set of [ActivityLifecycleCallbacks] to receive callbacks for various lifecycle events.
     *
     * If this is the first time new callbacks are added to this class, all missed lifecycle events are replayed.
     *
     * @param callback the set of [ActivityLifecycleCallbacks] to be registered
     */
    fun registerCallbacks(callback: ActivityLifecycleCallbacks) {
        // Replay goes only to this new callback and runs before it is added, so it does not also
        // see the events twice. Clearing afterwards means a callback registered later gets no
        // replay.
        replayEvents(callback)
        events.clear()
        callbacks.add(callback)
    }

    /**
     * Unregisters the set [ActivityLifecycleCallbacks] that was added with the [registerCallbacks] method.
     *
     * @param callback the set of [ActivityLifecycleCallbacks] to be unregistered
     */
    fun unregisterCallbacks(callback: ActivityLifecycleCallbacks) {
        // Once the last callback is removed, later events are recorded again and replay to the
        // next registered callback.
        callbacks.remove(callback)
    }

    /**
     * Clears all registered lifecycle callbacks and events.
     */
    fun clear() {
        callbacks.clear()
        events.clear()
    }

    /**
     * Checks if there are no listeners and events recorded by [ActivityLifecycleCallbacks].
     */
    fun isEmpty() = callbacks.isEmpty() && events.isEmpty()

    /**
     * Events whose Activity has been garbage-collected are skipped. A collected Created bundle is
     * passed as null, and a SaveState whose bundle is gone is dropped.
     */
    private fun replayEvents(listener: ActivityLifecycleCallbacks) {
        events.forEach { event ->
            event.activity.get()?.let { activity ->
                when (event) {
                    is Created -> listener.onActivityCreated(activity, event.bundle.get())
                    is Started -> listener.onActivityStarted(activity)
                    is Resumed -> listener.onActivityResumed(activity)
                    is Paused -> listener.onActivityPaused(activity)
                    is Stopped -> listener.onActivityStopped(activity)
                    is Destroyed -> listener.onActivityDestroyed(activity)
                    is SaveState -> event.bundle.get()?.let {
                        listener.onActivitySaveInstanceState(activity, it)
                    }
                }
            }
        }
    }

    /**
     * Events are forwarded to every registered callback. They are recorded only when none is
     * registered, so the buffer holds just the events nobody received.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        callbacks.forEach { it.onActivityCreated(activity, bundle) }
        if (callbacks.isEmpty()) events.add(
            Created(
                WeakReference(activity),
                WeakReference(bundle)
            )
        )
    }

    override fun onActivityStarted(activity: Activity) {
        callbacks.forEach { it.onActivityStarted(activity) }
        if (callbacks.isEmpty()) events.add(Started(WeakReference(activity)))
    }

    override fun onActivityResumed(activity: Activity) {
        callbacks.forEach { it.onActivityResumed(activity) }
        if (callbacks.isEmpty()) events.add(Resumed(WeakReference(activity)))
    }

    override fun onActivityPaused(activity: Activity) {
        callbacks.forEach { it.onActivityPaused(activity) }
        if (callbacks.isEmpty()) events.add(Paused(WeakReference(activity)))
    }

    override fun onActivityStopped(activity: Activity) {
        callbacks.forEach { it.onActivityStopped(activity) }
        if (callbacks.isEmpty()) events.add(Stopped(WeakReference(activity)))
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
        if (callbacks.isEmpty()) events.add(
            SaveState(
                WeakReference(activity),
                WeakReference(outState)
            )
        )
    }

    override fun onActivityDestroyed(activity: Activity) {
        callbacks.forEach { it.onActivityDestroyed(activity) }
        if (callbacks.isEmpty()) events.add(Destroyed(WeakReference(activity)))
    }

    /**
     * Events hold only weak references, so a buffered event never keeps an Activity or Bundle from
     * being collected.
     */
    sealed class Event(open var activity: WeakReference<Activity>)

    data class Created(
        override var activity: WeakReference<Activity>,
        val bundle: WeakReference<Bundle?>
    ) : Event(activity)

    data class Started(override var activity: WeakReference<Activity>) : Event(activity)
    data class Resumed(override var activity: WeakReference<Activity>) : Event(activity)
    data class Paused(override var activity: WeakReference<Activity>) : Event(activity)
    data class Stopped(override var activity: WeakReference<Activity>) : Event(activity)
    data class SaveState(
        override var activity: WeakReference<Activity>,
        val bundle: WeakReference<Bundle?>
    ) : Event(activity)

    data class Destroyed(override var activity: WeakReference<Activity>) : Event(activity)
}
