/*
 * The operations MixpanelTracker needs from Mixpanel, on top of SDKWrapper, so the tracker can
 * work with any implementation. MixpanelSDK is the library-backed one.
 */
package de.jalrovik.easytracking.mixpanel

import de.jalrovik.easytracking.SDKWrapper
import org.json.JSONException
import org.json.JSONObject

internal interface MixpanelWrapper : SDKWrapper {
    fun registerDevicePushToken(token: String?)

    fun track(event: String, properties: JSONObject?)

    fun increment(property: String, value: Double)

    fun set(property: String, value: String)

    fun setOnce(property: String, value: String)

    fun append(property: String, value: String)

    @Throws(JSONException::class)
    fun union(property: String, value: String)

    fun flush()

}
