/*
 * Writes to Android logcat under the tag AdLogger. Emitted events go out at debug level. Failed
 * notifications and failed requests go out at error level, and failed notifications include the
 * content id.
 */
package com.velrolia.sdk_core.internal.events

import android.util.Log
import com.velrolia.sdk_core.EventType

internal class AdLogger(
    override val contentId: String
): AdLoggerInterface {

    override fun logEventNotification(eventType: EventType, adData: Map<String, String>?) {
        Log.d("AdLogger", "Notifying event $eventType")
    }

    override fun logEventNotificationError(eventType: EventType, error: Throwable) {
        Log.e("AdLogger", "Error notifying event: $eventType, contentUnit: $contentId - $error")
    }

    override fun logError(url: String, error: Throwable) {
        Log.e("AdLogger", "errorMessage:${error.localizedMessage} + Url: $url ")
    }
}
