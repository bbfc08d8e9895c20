package com.velrolia.sdk_core.internal.events

import com.velrolia.sdk_core.EventType
import com.velrolia.sdk_core.TrackingEventType
import com.velrolia.sdk_core.internal.model.AdMetaData
import com.velrolia.sdk_core.internal.model.AdResponse

/**
 * All calls return nothing, so their results show only through emitted events and logs.
 */
public interface AdEventHandlerInterface {
    /**
     * handles an event trigger request from the client.
     */
    fun triggerEvent(eventType: EventType)

    /**
     * handles a click on the ad: opens a valid url and emits a tap event.
     * clicks within the click threshold are ignored.
     */
    fun triggerAdClick(url: String?)

    /**
     * handles an event trigger request from ad units.<br>
     *
     * in the AdResponse model there is an EventTracker list. it gives the trackingEvent names and the urls to be
     * requested.<br>
     * it is possible, that the same trackingEvent is contained several times in the AdResponse.<br>
     * in that case each appearance shall trigger a separate request.
     *
     * @param eventType the event type
     */
    fun checkAndNotifyEvents(
        eventType: TrackingEventType,
        adResponse: AdResponse?,
        adMetaData: AdMetaData?,
    )
}
