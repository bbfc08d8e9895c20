/*
 * Log severity levels, each with a lowercase name. fromString matches that name ignoring case, so
 * "Network" yields NETWORK, and for unknown text it logs and returns null.
 */
package com.galrerel.sevenoneads.utils

import kotlin.reflect.jvm.jvmName

internal enum class LogLevel(val text: String) {
    INFO("info"),
    DEBUG("debug"),
    NETWORK("network"),
    WARNING("warning"),
    ERROR("error")
    ;

    companion object {

        val TAG = LogLevel::class.jvmName

        fun fromString(text : String) : LogLevel? {
            for (it in values()) {
                if (it.text.equals(text, true)) {
                    return it
                }
            }

            Logger.debug(TAG, "Unknown LogLevel: $text")
            return null
        }
    }
}
