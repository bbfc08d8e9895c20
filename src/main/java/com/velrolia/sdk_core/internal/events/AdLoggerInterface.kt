/*
 * Logging calls for emitted events, failed notifications and failed tracker requests, tied to one
 * content id.
 */
package com.velrolia.sdk_core.internal.events

import com.velrolia.sdk_core.EventType

public interface AdLoggerInterface {
    val contentId: String
    fun logEventNotification(eventType: EventType, adData: Map<String, String>?)
    fun logEventNotificationError(eventType: EventType, error: Throwable)
    fun logError(url: String, error: Throwable)
}
