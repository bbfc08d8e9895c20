/*
 * Declares the functions native code calls on the script's bootstrap object. setup with a URL
 * comes first, followed by context, consent and tracking calls that carry JSON payloads across the
 * bridge.
 */
package de.jalrovik.easytracking.js

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.NativeToJsInterface

internal interface JsApi : NativeToJsInterface {

    fun setup(url: String)

    fun setContext(payload: JsonObjectWrapper)

    fun enableWithVendorList(
        vendorList: JsonObjectWrapper,
        attConsent: Any?,
        tcfString: String?
    )

    fun trackPage(payload: JsonObjectWrapper)

    fun trackEvent(eventName: String, payload: JsonObjectWrapper)

    fun trackMedia(eventName: String, payload: JsonObjectWrapper)
}
