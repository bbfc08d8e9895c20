/*
 * Wraps an Android WebView for MRAID ads: the constructor turns JavaScript on and file access off,
 * then callers install a client, expose a bridge object to page scripts under the name
 * androidBridge, load the ad HTML and push commands. The HTML is loaded with the app asset folder
 * as its base URL, so relative references resolve there. Sending a command suspends the caller
 * until the WebView reports the script done.
 */
package com.velrolia.sdk_core.mraid.helpers

import android.util.Log
import android.webkit.WebView
import com.velrolia.sdk_core.mraid.entities.MRAIDCommand
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class MRAIDWebViewImpl(private val webView: WebView): MRAIDWebView {
    init {
        this.webView.settings.javaScriptEnabled = true
        this.webView.settings.allowFileAccess = false
    }
    override fun setMRAIDWebViewClient(webViewClient: MRAIDWebViewClient) {
        // The MRAID client is adapted into an AdWebViewClient, replacing any client set before.
        this.webView.webViewClient = AdWebViewClient(webViewClient)
    }

    override fun addJavascriptInterface(bridge: Any) {
        this.webView.addJavascriptInterface(bridge, "androidBridge")
    }

    override fun loadHTML(html: String) {
        this.webView.loadDataWithBaseURL(
            LOCAL_ASSET_URL,
            html,
            MIME_TYPE,
            UTF_8,
            null
        )
    }

    override suspend fun evaluateCommand(command: MRAIDCommand) {
        suspendCancellableCoroutine<Unit> { continuation ->
            Log.d("MRAID", "Host will send command to the JS: ${command.js()}")
            // Only completion matters here: the script's result string is ignored and the
            // coroutine resumes with Unit once the callback fires.
            webView.evaluateJavascript(command.js()) {
                continuation.resume(Unit)
            }
        }
    }

    private companion object {
        const val LOCAL_ASSET_URL = "file:///android_asset/"
        const val MIME_TYPE = "text/html"
        const val UTF_8 = "UTF-8"
    }
}
