// Stand-in for the maker's JS bridge (not served), which hands on to Mozilla Rhino: what a bridge gives its scripts
// besides the standard JS objects, a console and an XMLHttpRequest.
package de.renmezo.oasisjsbridge

import okhttp3.OkHttpClient

class JsBridgeConfig private constructor(val namespace: String) {
    val xhrConfig = XhrConfig()
    val consoleConfig = ConsoleConfig()

    class XhrConfig {
        /** The client that XMLHttpRequest sends with; a plain OkHttpClient when none is set. */
        var okHttpClient: OkHttpClient? = null

        /** Sent as User-Agent unless the script sets one. */
        var userAgent: String? = null
    }

    class ConsoleConfig {
        /** Receives console output with an android.util.Log level; when null it goes to android.util.Log. */
        var appendMessage: ((level: Int, message: String) -> Unit)? = null
    }

    companion object {
        /** A console and an XMLHttpRequest; [namespace] names the bridge's thread and log tag. */
        fun standardConfig(namespace: String = "jsbridge") = JsBridgeConfig(namespace)
    }
}
