/*
 * Connects a Flutter method channel to an EasyTracker client that fans events out to four
 * trackers. initialize builds the client in a background coroutine and sets a ready flag, and
 * setupChannelHandler routes incoming channel calls to the public methods. Every public method
 * does nothing until that flag is true, so calls that arrive before setup finishes are dropped.
 * Consent is built from the CmpService vendor list. JSON media events are also sent back to
 * Flutter, so setupChannelHandler must have run before one is tracked.
 */
package at.puls24.app

import android.app.Application
import android.content.Context
import android.util.Log
import de.jalrovik.easytracking.EasyTrackerInterface
import de.jalrovik.easytracking.EasyTrackerVendor
import de.jalrovik.easytracking.EchoTracker
import de.jalrovik.easytracking.adjust.AdjustTracker
import de.jalrovik.easytracking.client.EasyTrackerClient
import de.jalrovik.easytracking.client.EasyTrackerClientBuilder
import de.jalrovik.easytracking.daltalix.IVWTracker
import de.jalrovik.easytracking.daltalix.OewaTracker
import de.renmezo.cmp.library.model.CMPVendor
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object EasyTrackerService {
    private lateinit var methodChannel: MethodChannel
    private lateinit var client: EasyTrackerClient
    /**
     * Set only after build returns without throwing. It guards every use of the lateinit client,
     * whose access before assignment would throw.
     */
    private var isEasyTrackerReady = false

    fun initialize(application: Application, applicationContext: Context, clientIdentifier: String) {
        // The build runs off the caller's thread. If it fails, the error is logged and the flag
        // stays false, so tracking stays off for the rest of the process.
        GlobalScope.launch {
            try {
                val trackers: List<EasyTrackerInterface> = listOf(
                    OewaTracker(applicationContext),
                    IVWTracker(applicationContext),
                    AdjustTracker(application),
                    EchoTracker("oewa")
                )

                client = EasyTrackerClientBuilder(application).build {
                    url = "https://datalayer.example/EASYTRACKER_CONFIG_ID.js"
                    this.trackers = trackers
                    debug = false
                    jsBridge = null
                    // These callbacks only log and do not change the ready flag.
                    onError = { Log.e("EasyTracker", "easy tracker error " + it) }
                    onClientReady = { Log.i("EasyTracker", "easy tracker initialization done") }
                    onClientDisposed = { Log.i("EasyTracker", "easy tracker client disposed") }
                }
                isEasyTrackerReady = true
                Log.i("EasyTrackerService", "setup complete")
            } catch (e: Throwable) {
                Log.e("EasyTrackerService", "setup error: $e")
                Log.e("EasyTrackerService", "Throwable",e)
            }
        }
    }

    fun setupChannelHandler(channel: MethodChannel) {
        methodChannel = channel

        // Arguments are cast without checks, so a call whose arguments are not a map throws
        // ClassCastException. A missing eventName turns into the string "null" through toString,
        // and it is still tracked under that name.
        methodChannel.setMethodCallHandler { call, result ->
            Log.i("EasyTrackerService", "${call.method} called");
            when (call.method) {
                "enable" -> {
                    enable();
                }
                "disable" -> {
                    disable();
                }
                "setContext" -> {
                    val args = call.arguments as Map<String, Any?>;
                    setContext(args);
                }
                "trackScreen" -> {
                    val args = call.arguments as Map<*, *>;
                    trackScreen(args["eventName"].toString(), args["payload"] as Map<String, Any>?);
                }
                "trackEvent" -> {
                    val args = call.arguments as Map<*, *>;
                    trackEvent(args["eventName"].toString(), args["payload"] as Map<String, Any>?);
                }
                "trackMediaEvent" -> {
                    val args = call.arguments as Map<*, *>;
                    // A JSON string payload takes the JSON overload, as the player's events do; a
                    // map takes the Map overload.
                    val payload = args["payload"]
                    if (payload is String) trackMediaEvent(args["eventName"].toString(), payload)
                    else trackMediaEvent(args["eventName"].toString(), payload as Map<String, Any>?);
                }
                "trackDeepLink" -> {
                    // Arguments are only validated; deep links are not tracked
                    val args = call.arguments as Map<*, *>;
                }
                else -> {
                    result.notImplemented();
                }
            }
        };
    }

    /**
     * getVendors is called twice here, so CmpService is queried once for the log line and again
     * for the consent list.
     */
    fun enable() {
        if (isEasyTrackerReady) {
            Log.i("EasyTrackerService", "easytrackingvendors: " + getVendors())
            client.setConsent(getVendors())
        }
    }

    private fun getVendors(): List<EasyTrackerVendor> {
        val vendors = CmpService.getAllVendorAsList();
        Log.i("EasyTrackerService","enableWithVendors: " + vendors.toString())
        // Null CMP fields get defaults. A vendor with a null consent object, for example, is
        // mapped to consent = false, and a null id or type becomes an empty string.
        return vendors.map { vendor: CMPVendor ->
            EasyTrackerVendor(
                id = vendor.id ?: "",
                name = vendor.name ?: "",
                consent = vendor.consent?.status ?: false,
                legitimateInterestConsent = vendor.legitimateInterestConsent?.status ?: false,
                type = vendor.type ?: ""
            )
        }
    }

    fun disable() {
        // Consent is withdrawn by passing an empty vendor list rather than through a separate
        // call.
        if (isEasyTrackerReady) client.setConsent(emptyList())
    }

    fun setContext(context: Map<String, Any?>) {
        // The map is passed to the client unchanged.
        if (isEasyTrackerReady) client.addContext(context)
    }

    fun trackScreen(eventName: String, payload: Map<String, Any>?) {
        if (isEasyTrackerReady) {
            Log.i("EasyTrackerServiceTrack","trackScreen: " + eventName + " | payload: " + payload)
            // A null payload is replaced with an empty map, so the client never receives null.
            client.trackScreen(eventName, payload ?: emptyMap())
        }
    }

    fun trackEvent(eventName: String, payload: Map<String, Any>?) {
        if (isEasyTrackerReady) {
            Log.i("EasyTrackerServiceTrack", "trackEvent: " + eventName + " | payload: " + payload)
            client.trackEvent(eventName, payload ?: emptyMap())
        }
    }

    fun trackMediaEvent(eventName: String, payloadJson: String) {
        if (isEasyTrackerReady) {
            // Position Change events are dropped before decoding, so they are neither tracked nor
            // echoed to Flutter.
            if (eventName == "Position Change") { return }
            try {
                // The string must hold a JSON object. Malformed input, or an array such as "[1]",
                // throws, and the catch below logs it, so nothing is tracked or echoed.
                val payload = Json.decodeFromString<JsonObject>(payloadJson)
                client.trackMediaEvent(eventName, payload) // Pass payload directly
                // Platform-channel calls must be made on the main thread, hence Dispatchers.Main.
                // The original string, not the decoded object, is sent back.
                GlobalScope.launch(Dispatchers.Main) {
                   methodChannel.invokeMethod("mediaEvent",  mapOf(
                        "eventName" to eventName,
                        "payload" to payloadJson
                    ));
                }
            } catch (e: Exception) {
                Log.e("EasyTrackerServiceTrack", "Failed to decode payloadJson: ${e.message}")
            }
        }
    }

    /**
     * Unlike the JSON overload, this one does not filter Position Change events and does not echo
     * anything to Flutter.
     */
    fun trackMediaEvent(eventName: String, payload: Map<String, Any>?) {
        if (isEasyTrackerReady) {
            client.trackMediaEvent(eventName, payload ?: emptyMap())
        }
    }
}
