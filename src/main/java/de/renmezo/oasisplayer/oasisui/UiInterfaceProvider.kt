/*
 * JS-to-native bridge contract that takes UI state and actions as JsValue. Actions may be null.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsValue

interface UiInterfaceProvider : JsToNativeInterface {
    fun setState(state: JsValue)

    fun setActions(actions: JsValue?)
}
