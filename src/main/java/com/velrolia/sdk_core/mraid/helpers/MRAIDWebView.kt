package com.velrolia.sdk_core.mraid.helpers

import com.velrolia.sdk_core.mraid.entities.MRAIDCommand

/**
 * Represents a WebView being used to display an MRAID (Mobile Rich-media Ad Interface Definitions) ad.
 */
interface MRAIDWebView {

    /**
     * Loads the given HTML content into the WebView.
     * You can refer to [HTMLBuilderImpl] for funcionality related to HTML encoding.
     *
     * @param html The HTML content to be loaded into the WebView.
     */
    fun loadHTML(html: String)

    /**
     * Sets the [MRAIDWebViewClient] for handling specific events related to the MRAID ad presented
     * in the WebView.
     * This can include events like page finished, tap observed, etc.
     *
     * @param webViewClient The MRAIDWebViewClient instance to handle MRAID-specific callbacks.
     */
    fun setMRAIDWebViewClient(webViewClient: MRAIDWebViewClient)

    /**
     * Adds a JavaScript interface to enable communication between the web content and Android code.
     * This is used for binding a Javascript [bridge] for MRAID communication.
     * For certain WebView versions starting from Jelly Bean, the methods inside [bridge]
     * need to be annotated with `@JavascriptInterface` to make them accessible.
     * Ensure that this annotation is added where necessary within the [bridge] implementation.
     *
     * @param bridge The Java object to be used as the interface (the "bridge").
     */
    fun addJavascriptInterface(bridge: Any)

    /**
     * Evaluates a given MRAID command within the context of the WebView.
     *
     * @param command The MRAID command to be evaluated.
     */
    suspend fun evaluateCommand(command: MRAIDCommand)
}
