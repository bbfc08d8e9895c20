/*
 * Turns player tracking events into flat string query parameters and sends each one as an HTTP GET
 * to the URL given at construction. track checks the event name and parses the JSON payload on the
 * caller's thread, then starts a coroutine on the IO dispatcher. That coroutine builds the
 * parameter map with splunkEvent and runs the Retrofit call synchronously. The Retrofit API is
 * created lazily once in the companion object and shared by every tracker instance, and send
 * failures are only logged.
 */
package de.renmezo.oasisplayer.tracking.playerfeedback

import android.content.Context
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.tracking.coral.TrackerInterface
import de.renmezo.oasisplayer.tracking.model.TrackingEventName
import timber.log.Timber
import de.renmezo.oasisplayer.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import de.renmezo.oasisplayer.network.NetworkClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

class PlayerFeedbackTracker(private val context: Context, private val baseUrl: String, private val clientName: String?) : TrackerInterface {
    override fun track(eventName: String, payloadJson: String) {
        // Names that fromName does not recognise are dropped without any logging.
        val eventNameValue = TrackingEventName.fromName(eventName)
        if (eventNameValue == null) {
            return
        }
        if (!isSupported(eventNameValue)) {
            return
        }
        // A payload that is not a JSON object throws here, on the caller's thread, before anything
        // is launched.
        val payloadMap = JSON.decodeFromString<Map<String, JsonElement?>>(payloadJson)
        // This is fire-and-forget: track returns before the request is built or sent.
        GlobalScope.launch(Dispatchers.IO) {
            val eventMap = splunkEvent(eventNameValue, payloadMap)
            val call = trackingApi.sendTrackingEvent(baseUrl, eventMap)
            try {
                val response = call.execute()
                Timber.d("Tracking event sent, response code: ${response.code()} ${response.message()}")
            } catch (throwable: Throwable) {
                // An exception from a cancelled call is not logged.
                if (!call.isCanceled) {
                    Timber.d(throwable, "Tracking event send failed")
                }
            }
            // This line runs after both success and failure.
            Timber.d("sendTrackingEvent($baseUrl, $eventMap)")
        }
    }

    private suspend fun splunkEvent(eventName: TrackingEventName, payload: Map<String, JsonElement?>): Map<String, String> {
        val splunkEventMap = mutableMapOf<String, String>()
        splunkEventMap["eventName"] = eventName.eventName
        // The clientName key is left out entirely when no client name was given.
        clientName?.let { splunkEventMap["clientName"] = clientName }
        splunkEventMap["technologyType"] = "oasis-android"
        splunkEventMap["deviceModel"] = Utils.getDeviceModelName(context)
        splunkEventMap["deviceOsVersion"] = Utils.osVersion
        splunkEventMap["playerVersion"] = Utils.playerVersion
        // A JSON object is a Map of JsonElements, so this cast succeeds only for an object
        // section; a missing or non-object section is skipped.
        val runtime = payload["runtime"] as? Map<String, Any>
        runtime?.let {
            runtime["lifecycleId"]?.let { splunkEventMap["lifecycleId"] = valueString(it) }
            runtime["contentDeliveryNetwork"]?.let { splunkEventMap["contentDeliveryNetwork"] = valueString(it) }
            runtime["lifecycleAbortReason"]?.let { splunkEventMap["lifecycleAbortReason"] = valueString(it) }
            (runtime["position"] as? JsonPrimitive)?.doubleOrNull?.let { splunkEventMap["position"] = String.format("%.2f", it) }
            (runtime["isInFullscreen"] as? JsonPrimitive)?.booleanOrNull?.let { splunkEventMap["isInFullscreen"] = if (it) "true" else "false" }
            // The payload's errorCode is sent under the key "error".
            runtime["errorCode"]?.let { splunkEventMap["error"] = valueString(it) }
        }
        val content = payload["content"] as? Map<String, Any>
        content?.let {
            (content["id"])?.let {
                // The same content id is sent under both "id" and "contentId".
                val contentIdString = valueString(it)
                splunkEventMap["id"] = contentIdString
                splunkEventMap["contentId"] = contentIdString
            }
            (content["contentType"])?.let { splunkEventMap["contentType"] = valueString(it) }
            (content["vasLifecycleId"])?.let { splunkEventMap["vasLifecycleId"] = valueString(it) }
        }
        val ad = payload["ad"] as? Map<String, Any>
        ad?.let {
            (ad["id"])?.let { splunkEventMap["adId"] = valueString(it) }
            (ad["vmapUrl"])?.let { splunkEventMap["adURL"] = valueString(it) }
            (ad["positionIndex"])?.let { splunkEventMap["adPositionIndex"] = valueString(it) }
            (ad["rollName"])?.let { splunkEventMap["adRollName"] = valueString(it) }
        }
        return splunkEventMap
    }

    private fun isSupported(eventName: TrackingEventName): Boolean {
        return supportedEvents.contains(eventName)
    }

    /**
     * A primitive yields its unquoted content, so the JSON string "abc" becomes abc and JsonNull
     * becomes null; anything else falls back to toString, e.g. the JSON text of an object.
     */
    private fun valueString(value: Any): String = (value as? JsonPrimitive)?.content ?: "$value"

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still build only one
         * instance.
         */
        private val trackingApi: TrackingApi by lazy { trackingApiInitializer() }
    }

    interface TrackingApi {
        @GET
        fun sendTrackingEvent(@Url url: String, @QueryMap requestMap: Map<String, String>): Call<ResponseBody>
    }
}

/** Every known event is sent. */
private val supportedEvents: Set<TrackingEventName> = TrackingEventName.values().toSet()

/** The events go to absolute URLs (@Url), so the base URL is never used; the player's shared HTTP client sends them. */
private fun trackingApiInitializer(): PlayerFeedbackTracker.TrackingApi = Retrofit.Builder()
    .baseUrl("http://localhost/")
    .client(NetworkClient.okHttpClient)
    .build()
    .create(PlayerFeedbackTracker.TrackingApi::class.java)
