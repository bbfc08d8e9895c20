/*
 * Declares the tracking script's functions that native code calls through the JS bridge; each
 * suspends until the script returns a JSON object wrapper. Event and media calls pass the event
 * name separately from the payload.
 */
package de.jalrovik.easytracking

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.NativeToJsInterface

// Functions of the tracking JS called from native code.
interface JsInterface: NativeToJsInterface {
    suspend fun setContext(input: JsonObjectWrapper): JsonObjectWrapper
    suspend fun enable(input: JsonObjectWrapper): JsonObjectWrapper
    suspend fun trackPage(input: JsonObjectWrapper): JsonObjectWrapper
    suspend fun trackEvent(eventName: String, input: JsonObjectWrapper): JsonObjectWrapper
    suspend fun trackMedia(eventName: String, input: JsonObjectWrapper): JsonObjectWrapper
    suspend fun enableWithVendorList(input: JsonObjectWrapper): JsonObjectWrapper
}
