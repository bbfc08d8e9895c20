package com.velrolia.sdk_core

sealed class EventType {
    /** The user tapped the ad; [url] is the click target. */
    data class Tap(val url: String) : EventType()

    /** A renderer reported its own event. */
    data class CustomRendererEvent(val name: String, val info: String) : EventType()

    /** A tracker of the ad response was requested. */
    data class Tracking(val trackingEventType: TrackingEventType, val url: String) : EventType()
}
