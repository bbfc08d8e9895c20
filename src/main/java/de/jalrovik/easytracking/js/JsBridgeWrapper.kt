/*
 * Base for bridge wrappers. It owns one JsBridge and a single error listener that forwards each
 * bridge error to every registered child listener, and it loads scripts bundled under assets/js.
 * Subclasses attach the forwarding listener during initialize. release clears the children,
 * detaches the listener and then runs the onReleased hook.
 */
package de.jalrovik.easytracking.js

import android.content.Context

import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeError

internal abstract class JsBridgeWrapper(protected val jsBridge: JsBridge) {

    protected val childListeners = ArrayList<JsBridge.ErrorListener>()

    protected val listener = object : JsBridge.ErrorListener() {
        override fun onError(error: JsBridgeError) {
            childListeners.forEach { it.onError(error) }
        }
    }

    fun registerErrorListener(listener: JsBridge.ErrorListener) {
        childListeners.add(listener)
    }

    abstract fun initialize(nativeApi: JsToNativeApi): JsApi

    fun release() {
        childListeners.clear()
        jsBridge.unregisterErrorListener(listener)

        onReleased()
    }

    protected open fun onReleased() {}

    /**
     * A missing asset makes open throw an IOException; the initialize implementations catch it and
     * rethrow InvalidJS.
     */
    protected fun loadLocalJs(context: Context, fileName: String): String =
        context.resources.assets.open(
            "js/$fileName",
        ).bufferedReader().use { it.readText() }
}
