package com.velrolia.sdk_core.mraid

import com.velrolia.sdk_core.mraid.helpers.MRAIDWebView
import java.io.IOException

/**
 * The MRAIDService is the segregation layer between these components of the MRAID`SDK:
 * 1) The [MRAIDWebView] that displays WebContents in a view hierarchy
 * 2) The [MRAIDWebViewClient] that receives lifecycle and navigation events from the WebView
 *    - NOTE: The [MRAIDService] implements the [MRAIDWebViewClient] to receive events from the
 *      [MRAIDWebView]! The developer does NOT have to implement the client
 * 3) The [MRAIDServiceEventListener] that receives MRAID commands and events from the
 *    MRAIDWebView/Service as well as an event when the WebView is ready to display
 * 4) The [MRAIDStateContainer] that contains device and user data
 * 5) The [HTMLBuilder] taking the basic HTML and extending the generic JS for MRAID
 *
 * ALL of the communication towards the publisher happens via the [MRAIDServiceEventListener]!
 */
interface MRAIDService {

    /**
     * Attaches a [MRAIDWebView] to the [MRAIDService].
     * Also [configure] the Javascript interface and attaches the [MRAIDServiceEventListener] to
     * the [MRAIDService].
     *
     * @param webView: Current [MRAIDWebView] that displays WebContents in a view hierarchy
     * @param listener: [MRAIDServiceEventListener] that receives commands and events and is
     * triggered when the Webview is ready to displays the WebContents
     */
    fun configure(webView: MRAIDWebView, listener: MRAIDServiceEventListener)

    /**
     * Loads the WebContent into the prepared [MRAIDWebView].
     * To build the correct WebPage it first enhances the provided Webcontent with MRAID JS
     * and invisible styling.
     *
     * @param body: WebPages content to be loaded into the WebView
     */
    @Throws(IOException::class)
    fun loadHTML(body: String)
}
