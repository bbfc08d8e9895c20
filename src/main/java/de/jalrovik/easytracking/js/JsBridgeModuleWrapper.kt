/*
 * Uses the same two-phase setup as the global variant, but evaluates the bundled script as a
 * module under its own filename. Only the native API is exposed, as the global jsBridge, and no
 * localStorage is provided. onReleased is not overridden, so release does not call
 * jsBridge.release().
 */
package de.jalrovik.easytracking.js

import android.content.Context

import de.jalrovik.easytracking.EasyTrackerError
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisjsbridge.JsValue

internal class JsBridgeModuleWrapper(
    private val context: Context,
    private val jsFilename: String,
    private val url: String,
    jsBridge: JsBridge
) : JsBridgeWrapper(jsBridge) {

    override fun initialize(nativeApi: JsToNativeApi): JsApi {
        try {
            val js = loadLocalJs(context, jsFilename)
            // Top-level names in a module are not global, so the lookup of etBootstrap below works
            // only if the module assigns it to the global object itself.
            jsBridge.evaluateFileContentBlocking(
                js,
                jsFilename,
                JsBridge.JsFileEvaluationType.Module
            )
            // Suppresses the deprecation warning raised by this registration call.
            @Suppress("DEPRECATION")
            jsBridge.registerJsToNativeInterface(JsToNativeApi::class, nativeApi).assignToGlobal("jsBridge")
        } catch (e: Throwable) {
            throw EasyTrackerError.InvalidJS("Error during setup of JS context", e)
        }

        try {
            val etBootstrap = JsValue(jsBridge, "etBootstrap")
            val valueJsBridge = etBootstrap.jsBridge
                ?: throw JsBridgeError.NativeToJsRegistrationError(
                    JsApi::class,
                    null,
                    "Cannot map JS value to native object because the JS interpreter has been destroyed"
                )

            return valueJsBridge.registerNativeToJsInterfaceBlocking(etBootstrap, JsApi::class, true, null).also {
                it.setup(url)
                jsBridge.registerErrorListener(listener)
            }
        } catch (e: Throwable) {
            throw EasyTrackerError.InvalidJS("etBootstrap instance does not exist.", e)
        }
    }
}
