/*
 * Builds the JS bridge each core client runs on: XHR goes through the shared OkHttp client with a
 * device-based user agent, and JS console output goes to Timber by log level. After the bridge is
 * constructed, an error listener is registered on the main dispatcher, browser-style globals are
 * defined, the bundled oasis-native script is loaded, and then the logging flag is passed into it.
 */
package de.renmezo.oasisplayer.player_api.environemnt

import android.content.Context
import android.os.Build
import android.util.Log
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeConfig
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import timber.log.Timber
import de.renmezo.oasisplayer.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal const val PLAYER_NAMESPACE = "oasis-player-android"

internal fun createDefaultJsBridgeProvider(context: Context): (suspend () -> JsBridge) {
  // Each call of the returned lambda builds a new bridge; nothing is cached or shared.
  return { createJsBridge(context) }
}

@Suppress("LongMethod")
private suspend fun createJsBridge(context: Context): JsBridge {
  return JsBridgeConfig
    .standardConfig(PLAYER_NAMESPACE)
    .apply {
      xhrConfig.apply {
        this.okHttpClient = NetworkClient.okHttpClient
        this.userAgent = createUserAgent(context)
      }

      // Any level outside these six falls through the when and is dropped.
      consoleConfig.appendMessage = { level: Int, msg: String ->
        Timber.tag("JsBridgeConsole")

        when (level) {
          Log.VERBOSE -> Timber.v(msg)
          Log.DEBUG -> Timber.d(msg)
          Log.INFO -> Timber.i(msg)
          Log.WARN -> Timber.w(msg)
          Log.ERROR -> Timber.e(msg)
          Log.ASSERT -> Timber.wtf(msg)
        }
      }

    }
    .let { config ->
      val newJsBridge = JsBridge(config, context)
      newJsBridge.registerErrorListener(
        object : JsBridge.ErrorListener(Dispatchers.Main) {
          override fun onError(error: JsBridgeError) {
            handleJsBridgeError(error)
          }
        }
      )

      newJsBridge.evaluateUnsync(
        // Browser-style aliases of the global object
        """var global = globalThis; var window = globalThis; var self = globalThis; window.open = function() {};"""
      )
      // This must run before the next line, which calls oasisNative, the object this script is
      // expected to define.
      newJsBridge.evaluateLocalFile(context, "js/oasis-native.js", false)
      newJsBridge.evaluateUnsync("oasisNative.setLoggingEnabled(${OasisEnvironment.isLoggingEnabled});")
      newJsBridge
    }
}

private suspend fun createUserAgent(context: Context): String {
  // Device info is read on Dispatchers.Default, off the caller's thread.
  return withContext(Dispatchers.Default) {
    val deviceInfo = Utils.getDeviceInfo(context)
    "${deviceInfo.manufacturer} ${deviceInfo.model} Android ${Build.VERSION.RELEASE}"
  }
}

private fun handleJsBridgeError(e: JsBridgeError) {
  // The five listed startup and registration errors log at ERROR; any other subtype logs at WARN.
  Timber.log(
    when (e) {
      is JsBridgeError.StartError -> Log.ERROR
      is JsBridgeError.JsFileEvaluationError -> Log.ERROR
      is JsBridgeError.JsToNativeRegistrationError -> Log.ERROR
      is JsBridgeError.JsToNativeFunctionRegistrationError -> Log.ERROR
      is JsBridgeError.NativeToJsFunctionRegistrationError -> Log.ERROR
      else -> Log.WARN
    },
    e
  )
}
