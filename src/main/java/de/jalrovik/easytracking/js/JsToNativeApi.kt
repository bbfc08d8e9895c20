package de.jalrovik.easytracking.js

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

/**
 * Interface for native functions that are called from the JS-side
 */
internal interface JsToNativeApi : JsToNativeInterface {
    /**
     * Both methods are called by the script through the global jsBridge.
     */
    fun emit(eventName: String, payload: JsonObjectWrapper?)
    fun processCommands(commands: JsonObjectWrapper)
}
