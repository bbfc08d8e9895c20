/*
 * Runs a task supplied by a subclass only when the scheduler is enabled, permissions are granted
 * and enough time has passed since the last run. update() checks these in order and records the
 * run time once startTask() returns; forceUpdate() clears that record so the next check passes at
 * once.
 */
package com.galrerel.sevenoneads.headerbidding

import android.content.Context

import com.galrerel.sevenoneads.utils.Logger

import java.sql.Timestamp

/**
 * Allows scheduling periodic tasks with a delay. The reference point is every last update.
 */
internal abstract class AsyncTaskScheduler(context: Context) {

    var isEnabled = true
    var delay: Long = DEFAULT_DELAY
    val applicationContext: Context = context.applicationContext
    private var lastUpdate: Timestamp? = null

    internal abstract fun permissionsGranted(): Boolean

    internal abstract fun startTask()

    fun update() {
        if (!isEnabled) {
            Logger.debug(TAG, "Scheduler is disabled.")
            return
        }

        if (!permissionsGranted()) {
            Logger.debug(TAG, "Scheduler is missing permissions.")
            return
        }

        if (shouldUpdate()) {
            startTask()
            // Recorded after startTask() returns, so the interval is measured from the moment this
            // call completes.
            lastUpdate = getCurrentTime()
        } else {
            Logger.debug(TAG, "Task delayed.")
        }
    }

    fun forceUpdate() {
        lastUpdate = null
        update()
    }

    fun shouldUpdate(): Boolean = lastUpdate == null || getTimeForNextUpdate().before(getCurrentTime())

    fun getTimeForNextUpdate(): Timestamp {
        lastUpdate?.let {
            // For example, a last run at 10,000 ms with the default 60,000 ms delay gives 70,000
            // ms.
            return Timestamp((it.time + delay))
        }
        // With no previous run, this returns a time 5 ms in the past, which is already earlier
        // than now.
        return Timestamp(getCurrentTime().time - 5)
    }

    fun getCurrentTime(): Timestamp {
        return Timestamp(System.currentTimeMillis())
    }

    companion object {
        private val TAG = AsyncTaskScheduler::class.java.name
        var DEFAULT_DELAY: Long = 1 * 60 * 1000
            private set

        init {
            DEFAULT_DELAY = 1 * 60 * 1000
        }
    }
}
