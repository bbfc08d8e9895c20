package de.renmezo.oasisplayer.utils

import kotlin.jvm.JvmStatic

object LogUtil {
    var startMs: Long = 0L

    @JvmStatic
    fun start() {
        startMs = System.currentTimeMillis()
        Lumber.i("START")
    }

    @JvmStatic
    fun checkpoint(tag: String = "") {
        // If start() was never called, the first checkpoint starts the clock and logs about +0 ms.
        if (startMs == 0L) {
            start()
        }
        val duration = System.currentTimeMillis() - startMs
        Lumber.i("%s | CHECKPOINT : +%d ms", tag, duration)
    }

}
