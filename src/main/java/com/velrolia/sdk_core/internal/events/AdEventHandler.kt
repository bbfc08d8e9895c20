/*
 * Emits ad events, either straight from client triggers and clicks or from tracking events. A
 * tracking event's URLs come from the event trackers in the ad response. Each matching tracker URL
 * is requested on the IO dispatcher in AdService.scope, and an event is emitted only if that
 * request succeeds. The status manager marks a tracking type before its trackers are read, so
 * while the mark stays set, later calls for that type do nothing. Clicks share the lastClick
 * timestamp, which drops repeats that come within 300 ms.
 */
package com.velrolia.sdk_core.internal.events

import android.net.Uri
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.AdException
import com.velrolia.sdk_core.AdInterface
import com.velrolia.sdk_core.AdService
import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.Event
import com.velrolia.sdk_core.EventType
import com.velrolia.sdk_core.TargetURLHandlerInterface
import com.velrolia.sdk_core.TrackingEventType
import com.velrolia.sdk_core.internal.HttpClientInterface
import com.velrolia.sdk_core.internal.model.AdMetaData
import com.velrolia.sdk_core.internal.model.AdResponse
import com.velrolia.sdk_core.internal.model.EventTracker
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * handles the triggering of events.
 */
@Suppress("MemberVisibilityCanBePrivate")
public class AdEventHandler(
    private val eventNotificationStatusManager: AdEventStatusInterface,
    private val httpClient: HttpClientInterface?,
    private val advertisement: AdInterface,
    private val targetURLHandler: TargetURLHandlerInterface,
    private val adLogger: AdLoggerInterface,
    private val adService: AdService,
) : AdEventHandlerInterface {

    /**
     * Holds the millisecond time of the last accepted click; the starting value 0 lets the first
     * click always pass the threshold check.
     */
    @Volatile
    private var lastClick = AtomicLong(0)

    @Suppress("unused")
    public override fun triggerEvent(eventType: EventType) {
        emitEvent(eventType)
    }

    /**
     * The timestamp is updated before the URL is checked, so a click on an invalid URL still opens
     * a new 300 ms window. The Tap event is emitted only after the handler accepts and opens the
     * URL.
     */
    override fun triggerAdClick(url: String?) {
        if (url == null) {
            adLogger.logEventNotificationError(
                EventType.Tap(""),
                Exception("click url is null")
            )
            return
        }
        if (isWithinClickThreshold()) return

        updateLastClickTime()
        targetURLHandler.takeIf { it.isValidURL(Uri.parse(url)) }?.run {
            handleURL(Uri.parse(url))
            triggerEvent(EventType.Tap(url.toString()))
        }
    }

    /**
     * in the AdResponse model there is an EventTracker list.
     * it gives the trackingEvent names and the urls to be requested.
     * it shall be possible, that the same trackingEvent is contained several times in the AdResponse.
     * in that case each appearance shall trigger a separate request.
     *
     * @param eventType the event type
     * @param adResponse the server response
     */
    public override fun checkAndNotifyEvents(
        eventType: TrackingEventType,
        adResponse: AdResponse?,
        adMetaData: AdMetaData?,
    ) {
        // Marking happens before the trackers are read, so a call with no response or no trackers
        // still counts as notified, and a later call with data sends nothing.
        if (eventNotificationStatusManager.isEventAlreadyNotified(eventType)) return
        eventNotificationStatusManager.changeEventNotifiedStatus(eventType, true)

        val eventTrackers = adResponse
            ?.body
            ?.eventTrackers
            ?.takeIf { it.isNotEmpty() }
            ?: return

        notifyTrackers(
            trackingEvent = eventType,
            adResponse = adResponse,
            adMetaData = adMetaData,
            eventTrackers = eventTrackers,
        )
    }

    private fun notifyTrackers(
        trackingEvent: TrackingEventType,
        adResponse: AdResponse?,
        adMetaData: AdMetaData?,
        eventTrackers: List<EventTracker>
    ) {
        // Every request for this event gets the same adData from the response ext.
        val ext = adResponse?.body?.ext
        // Trackers are matched by event name, and each duplicate is its own entry: two trackers
        // named "impression" give two requests and two emitted events.
        eventTrackers
            .filter { it.event == trackingEvent.value }
            .forEach { eventTracker ->
                notifyTracker(
                    trackingEvent = trackingEvent,
                    trackerUrl = eventTracker.url,
                    adData = ext?.adData,
                    adMetaData = adMetaData,
                )
            }
    }

    private fun notifyTracker(
        trackingEvent: TrackingEventType,
        trackerUrl: String,
        adData: Map<String, String>?,
        adMetaData: AdMetaData?,
    ) {
        // The request is launched and not awaited, so the order in which trackers finish is not
        // fixed.
        AdService.scope.launch(Dispatchers.IO){
            // The event is built once here so that the success path and the failure log report the
            // same event.
            val eventType = trackingEvent.convertToEventType(trackerUrl)

            sendEventRequest(trackerUrl)
                .onSuccess {
                    emitEvent(
                        eventType = eventType,
                        contentId = null,
                        adData = adData,
                        adMetaData = adMetaData,
                    )
                }
                .onFailure { adLogger.logEventNotificationError(eventType, it) }
        }
    }

    private fun emitEvent(
        eventType: EventType,
        contentId: String? = null,
        adData: Map<String, String>? = null,
        adMetaData: AdMetaData? = null,
    ) {
        // Each null argument falls back to the advertisement's own value; with no eventHandler
        // set, nothing is emitted but the notification is still logged.
        adService.eventHandler?.emitEvent(
            Event(
                contentId ?: advertisement.adParameters.contentId,
                eventType,
                adData ?: advertisement.adResponse?.body?.ext?.adData,
                adMetaData ?: advertisement.adMetaData
            )
        )
        adLogger.logEventNotification(eventType, adData)
    }


    /**
     * Without an httpClient, the error is logged, the ad is set to a CONFIGURATION error state,
     * and a failure is returned, which the caller logs again.
     */
    private suspend fun sendEventRequest(url: String) =
        httpClient
            ?.sendEventRequest(url)
            ?: Exception("httpclient is not configured")
                .apply { adLogger.logError(url, this) }
                .also { advertisement.setState(Advertisement.State.Error(AdException(AdError.CONFIGURATION, it))) }
                .run { Result.failure(this) }


    /**
     * Example: last click at 1000, now 1250, gives 250 < 300, so the click is ignored; at 1300 the
     * difference is 300, not below the limit, so the click is accepted.
     */
    private fun isWithinClickThreshold(): Boolean {
        return (System.currentTimeMillis() - lastClick.get()) < CLICK_THRESHOLD_MS
    }

    private fun updateLastClickTime() {
        lastClick.set(System.currentTimeMillis())
    }
}

private const val CLICK_THRESHOLD_MS = 300L
