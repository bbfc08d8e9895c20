/*
 * Prepares a JS bridge in two phases. It evaluates a bundled script as a global script, then
 * exposes the native API and a local-storage wrapper as the globals jsBridge and localStorage.
 * Next it binds the script's global etBootstrap object to JsApi and calls setup. A failure in
 * either phase is rethrown as InvalidJS with that phase's message.
 */
package de.jalrovik.easytracking.js

import android.content.Context

import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.LocalStorageWrapper
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisjsbridge.JsValue

internal class JsBridgeGlobalWrapper(
    private val context: Context,
    private val jsFilename: String,
    private val url: String,
    jsBridge: JsBridge
) : JsBridgeWrapper(jsBridge) {

    override fun initialize(nativeApi: JsToNativeApi): JsApi {
        try {
            val localStorageWrapper: LocalStorageWrapperInterface = LocalStorageWrapper(context.applicationContext)
            // The script runs before jsBridge and localStorage are assigned, so its top-level code
            // cannot use them; only functions called later can.
            jsBridge.evaluateBlocking<Any>(loadLocalJs(context, jsFilename))
            jsBridge.registerJsToNativeInterface(JsToNativeApi::class, nativeApi).assignToGlobal("jsBridge")
            jsBridge.registerJsToNativeInterface(LocalStorageWrapperInterface::class, localStorageWrapper).assignToGlobal("localStorage")
        } catch (e: Throwable) {
            throw EasyTrackerError.InvalidJS("Error during setup of JS context", e)
        }

        try {
            // etBootstrap must exist as a global after the script has run; if it does not, the
            // failure is caught below.
            val etBootstrap = JsValue(jsBridge, "etBootstrap")
            val valueJsBridge = etBootstrap.jsBridge
                ?: throw JsBridgeError.NativeToJsRegistrationError(
                    JsApi::class,
                    null,
                    "Cannot map JS value to native object because the JS interpreter has been destroyed"
                )

            // The fan-out listener is attached to the bridge only after setup has been called;
            // release detaches it again.
            return valueJsBridge.registerNativeToJsInterfaceBlocking(etBootstrap, JsApi::class, true, null).also {
                it.setup(url)
                jsBridge.registerErrorListener(listener)
            }
        } catch (e: Throwable) {
            throw EasyTrackerError.InvalidJS("etBootstrap instance does not exist.", e)
        }
    }

    override fun onReleased() {
        super.onReleased()
        // After the base class has cleared and detached the listeners, this variant also releases
        // the JS bridge itself.
        jsBridge.release()
    }
}
