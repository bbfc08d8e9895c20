/*
 * Declares a key-value storage contract that JavaScript can call through the bridge, with keys and
 * values passed as JSON object wrappers.
 */
package de.jalrovik.easytracking.js

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper

interface LocalStorageWrapperInterface : JsToNativeInterface {
    fun setItem(keyName: JsonObjectWrapper, keyValue: JsonObjectWrapper)
    fun getItem(keyName: JsonObjectWrapper): JsonObjectWrapper
    fun removeItem(keyName: JsonObjectWrapper)
    fun clear()
}
