package com.velrolia.sdk_core.mraid.helpers

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A custom [WebViewClient] that captures navigation events in the [WebView] and
 * interprets them in the context of an MRAID (Mobile Rich-media Ad Interface Definitions) ad.
 *
 * @param mraidWebViewClient An instance of [MRAIDWebViewClient] that handles MRAID-specific callbacks.
 */
internal class AdWebViewClient(private val mraidWebViewClient: MRAIDWebViewClient) : WebViewClient() {

    /**
     * Deprecated method for handling URL override requests. Kept for backward compatibility with Android SDK versions before 24.
     *
     * @param view The WebView.
     * @param url The URL to be loaded.
     * @return Always `true` as we're intercepting every override to trigger taps.
     */
    @Deprecated("This method was deprecated in API level 24.")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning true stops the WebView from loading the URL itself. Every navigation is handed
        // to onTap instead of being shown.
        mraidWebViewClient.onTap(url)
        return true
    }

    /**
     * Handles URL loading events. When an ad attempts to navigate to a new URL, this callback notifies
     * any registered `MRAIDWebViewClient` about the tap action.
     *
     * @param view The WebView.
     * @param request The request parameters.
     * @return Always `true` as we're intercepting every override to trigger taps.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The system calls only one of the two overloads, depending on API level, so both must
        // report the same tap and return the same result.
        mraidWebViewClient.onTap(request.url.toString())
        return true
    }

    /**
     * Triggered when the WebView finishes loading a page. Launches a coroutine to ensure any actions the
     * `MRAIDWebViewClient` might need to perform on page load are executed.
     *
     * @param view The WebView.
     * @param url The URL that just finished loading.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // onPageFinished on the client is suspending, so it runs in a new coroutine on the main
        // thread. This callback returns before that work completes.
        CoroutineScope(Dispatchers.Main).launch {
            mraidWebViewClient.onPageFinished(url)
        }
    }
}
