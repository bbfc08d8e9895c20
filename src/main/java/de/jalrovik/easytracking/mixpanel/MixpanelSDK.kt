/*
 * Adapts the Mixpanel library to MixpanelWrapper. Events go to the library's track, and profile
 * operations go to its people API. Construction identifies both event and people tracking with the
 * library's current distinct ID and then opts in. destroy flushes queued data before opting out.
 */
package de.jalrovik.easytracking.mixpanel

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class MixpanelSDK(context: Context, token: String, debug: Boolean): MixpanelWrapper {
    private val tracker = MixpanelAPI.getInstance(context, token, false).apply {
        identify(distinctId)
        people.identify(distinctId)
        // Enables tracking
        optInTracking()
    }

    override fun track(event: String, properties: JSONObject?) {
        if (properties == null) {
            tracker.track(event)
        } else {
            tracker.track(event, properties)
        }
    }

    override fun increment(property: String, value: Double) {
        tracker.people.increment(property, value)
    }

    override fun set(property: String, value: String) {
        tracker.people.set(property, value)
    }

    override fun setOnce(property: String, value: String) {
        tracker.people.setOnce(property, value)
    }

    override fun append(property: String, value: String) {
        tracker.people.append(property, value)
    }

    @Throws(JSONException::class)
    override fun union(property: String, value: String) {
        // The value must be JSON array text such as ["a","b"]. Anything else throws a
        // JSONException out to the caller.
        tracker.people.union(property, JSONArray(value))
    }

    override fun flush() {
        tracker.flush()
    }

    override fun destroy() {
        flush()
        tracker.optOutTracking()
    }

    override fun registerDevicePushToken(token: String?) {
        // A null token removes the whole devices property. Otherwise the token is merged in with
        // union, so registering the same token twice keeps only one copy.
        if (token == null) {
            tracker.people.unset("\$android_devices")
        } else {
            tracker.people.union("\$android_devices", JSONArray().put(token))
        }
    }

}
