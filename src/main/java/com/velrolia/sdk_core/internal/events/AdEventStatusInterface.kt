/*
 * Records which tracking event types have been notified; passing false resets a type so that it
 * can be notified again.
 */
package com.velrolia.sdk_core.internal.events

import com.velrolia.sdk_core.TrackingEventType

public interface AdEventStatusInterface {
    val notifiedEvents: Set<TrackingEventType>
    fun isEventAlreadyNotified(eventType: TrackingEventType): Boolean
    fun changeEventNotifiedStatus(eventType: TrackingEventType, notified: Boolean)
}
