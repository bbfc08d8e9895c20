/*
 * Logs wall-clock milliseconds elapsed since a shared start time; start() resets it, and a
 * checkpoint before any start starts the clock itself and reports about zero.
 */
package de.renmezo.oasisplayer.utils

import kotlin.jvm.JvmStatic
import timber.log.Timber

object LogUtil {
    var startMs: Long = 0L

    @JvmStatic
    fun start() {
        startMs = System.currentTimeMillis()
        Timber.i("START")
    }

    @JvmStatic
    fun checkpoint(tag: String = "") {
        if (startMs == 0L) {
            start()
        }
        val duration = System.currentTimeMillis() - startMs
        Timber.i("%s | CHECKPOINT : +%d ms", tag, duration)
    }

}
