package de.renmezo.oasisplayer.ad

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

/**
 * Measures ad viewability. The JS core calls [track] with a [ViewabilityEvent] name and the ad's payload once the
 * provider is added through OasisCoreJsApi.addAdvertisementViewabilityProvider.
 */
interface ViewabilityProvider : JsToNativeInterface {
    fun track(eventName: String, payload: JsonObjectWrapper)
}
