package de.renmezo.oasisplayer.tracking.coral

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

/** Called by the JS core with every tracking event. */
interface OasisCoreTrackingProvider : JsToNativeInterface {
    fun track(eventName: String, payload: JsonObjectWrapper)
}
