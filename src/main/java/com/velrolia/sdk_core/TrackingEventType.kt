package com.velrolia.sdk_core

/** The tracked events; [value] is the event code of the response's event trackers. */
enum class TrackingEventType(val value: Int) {
    IMPRESSION(1),
    VIEWABLE_MRC50(2),
    VIEWABLE_MRC100(3),
    VIEWABLE_MRC1(500);

    fun convertToEventType(url: String): EventType = EventType.Tracking(this, url)
}
