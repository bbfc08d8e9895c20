/*
 * Keeps the notified tracking event types in an in-memory set: marking adds a type and unmarking
 * removes it, so repeated marks change nothing and lookup is a set membership test.
 */
package com.velrolia.sdk_core.internal.events

import com.velrolia.sdk_core.TrackingEventType

internal class AdEventStatus: AdEventStatusInterface {
    override val notifiedEvents: MutableSet<TrackingEventType> = mutableSetOf()
    override fun isEventAlreadyNotified(eventType: TrackingEventType): Boolean {
        return notifiedEvents.contains(eventType)
    }

    override fun changeEventNotifiedStatus(eventType: TrackingEventType, notified: Boolean) {
        if (notified) {
            notifiedEvents.add(eventType)
        } else {
            notifiedEvents.remove(eventType)
        }
    }
}
