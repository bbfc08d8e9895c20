package com.velrolia.sdk_core.mraid.helpers

/**
 * Receives various MRAIDWebView-specific events.
 */
interface MRAIDWebViewClient {

    /**
     * Called when the webview has finished loading all data.
     *
     * @param url The URL of the finished data.
     */
    suspend fun onPageFinished(url: String?)

    /**
     * Invoked when the webview registers a tap.
     *
     * @param url URL at the point where the resulting tap occurs.
     */
    fun onTap(url: String)
}
