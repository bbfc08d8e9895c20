package com.velrolia.sdk_core.mraid

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import com.velrolia.sdk_core.mraid.entities.MRAIDCommand
import com.velrolia.sdk_core.mraid.entities.MRAIDDisplayState
import com.velrolia.sdk_core.mraid.helpers.HTMLBuilder
import com.velrolia.sdk_core.mraid.helpers.HTMLBuilderImpl
import com.velrolia.sdk_core.mraid.helpers.MRAIDStateContainer
import com.velrolia.sdk_core.mraid.helpers.MRAIDStateContainerImpl
import com.velrolia.sdk_core.mraid.helpers.MRAIDWebView
import com.velrolia.sdk_core.mraid.helpers.MRAIDWebViewClient
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The MRAIDServiceImpl is the segregation layer between these components of the MRAID `SDK:
 * 1) The [MRAIDWebView] that displays WebContents in a view hierarchy
 * 2) The [MRAIDWebViewClient] that receives lifecycle and navigation events from the WebView
 *    - NOTE: The [MRAIDServiceImpl] implements the [MRAIDWebViewClient] to receive events from the
 *      [MRAIDWebView]! The developer does NOT have to implement the client
 * 3) The [MRAIDServiceEventListener] that receives MRAID commands and events from the
 * [MRAIDWebView]/`Service as well as an event when the WebView is ready to display
 * 4) The [MRAIDStateContainer] that contains device and user data
 * 5) The [HTMLBuilder] taking the basic HTML and extending the generic JS for MRAID
 *
 * ALL of the communication towards the publisher happens via the [MRAIDServiceEventListener]!
 */
class MRAIDServiceImpl internal constructor(
    private val builder: HTMLBuilder,
    private val stateContainer: MRAIDStateContainer,
) : MRAIDService, MRAIDWebViewClient {

    /**
     * Must be set by configure before loadHTML or any WebView callback runs, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: MRAIDWebView
    private lateinit var listener: MRAIDServiceEventListener

    /**
     * Sets up and MRAIDService with the provided [android.content.Context], a [HTMLBuilderImpl]
     * for extending the WebContents with MRAID JS and a [MRAIDStateContainerImpl] for injection
     * the device state and state changes
     *
     * @param context: Android context
     */
    constructor(context: Context) :
            this(HTMLBuilderImpl(context), MRAIDStateContainerImpl(context))

    /**
     * Attaches a [MRAIDWebView] to the [MRAIDService].
     * Also [configure] the Javascript interface and attaches the [MRAIDService] to the WebView as a [MRAIDWebViewClient].
     *
     * @param webView: Current [MRAIDWebView] that displays WebContents in a view hierarchy
     * @param listener: [MRAIDServiceEventListener] that receives commands and events and is triggered
     *      when the Webview is ready to displays the WebContents
     */
    override fun configure(webView: MRAIDWebView, listener: MRAIDServiceEventListener) {
        // The listener is assigned last, so configure has to return before any page is loaded; a
        // callback reaching the listener earlier would throw.
        this.webView = webView
        // Exposes the @JavascriptInterface methods open and fireEvent of this instance to page
        // JavaScript.
        this.webView.addJavascriptInterface(this)
        this.webView.setMRAIDWebViewClient(this)
        this.listener = listener
    }

    /**
     * Loads the WebContent into the prepared [MRAIDWebView].
     * To build the correct WebPage it first enhances the provided Webcontent with MRAID JS
     * and invisible styling.
     *
     * @param body: WebPages content to be loaded into the WebView
     */
    @Throws(IOException::class)
    override fun loadHTML(body: String) = webView.loadHTML(builder.build(body))

    /**
     * Order matters: the state becomes DEFAULT and the supported features are injected before
     * signalReady, so the JS can query them once ready. The publisher hears webViewReady only
     * after the JS was signalled.
     */
    override suspend fun onPageFinished(url: String?) {
        stateContainer.setDisplayState(MRAIDDisplayState.DEFAULT)
        webView.evaluateCommand(MRAIDCommand.InjectSupportedFeatures(stateContainer.supportedFeatures()))
        webView.evaluateCommand(MRAIDCommand.SignalReady)
        listener.webViewReady()
    }

    /**
     * A tap goes straight to the listener and, unlike a JS open call, sends no CommandCompleted
     * back.
     */
    override fun onTap(url: String) {
        listener.open(url)
    }

    /**
     * Forwards the open URL from the current [MRAIDWebView] WebContent (javascript)
     * with a MRAID open call to the [MRAIDServiceEventListener].
     *
     * @param url: URL to be opened
     */
    @JavascriptInterface
    fun open(url: String) {
        // JavascriptInterface calls arrive on a WebView background thread, so the work is moved to
        // the main thread. Each call starts a new scope that nothing cancels.
        CoroutineScope(Dispatchers.Main).launch {
            openCommand(url)
        }
    }

    /**
     * Passes the open url to [MRAIDServiceEventListener] then sends an open complete the confirm
     * opening was finished. To ensure the receiver (JavascriptInterface) responds to a fire and
     * forget call sent to it.
     *
     * @param url: URL to be opened
     */
    internal suspend fun openCommand(url: String) {
        Log.d("MRAID", "Open command received with URL: $url")
        listener.open(url)
        // Sent only after listener.open returns, so the page learns its fire-and-forget open call
        // was handled.
        webView.evaluateCommand(MRAIDCommand.CommandCompleted)
    }

    /**
     * Notify the Android SDK from JavaScript adSDK.fireNativeIntent()
     * or AdSDK.core.fireChangeEvent(). Either a JS-Bridge-Interface method or a AdSDK.core event.
     *
     * @param name: sdkEvent
     * @param info: Events corresponding data
     */
    @JavascriptInterface
    fun fireEvent(name: String, info: String) {
        // Unlike open, this stays on the JavaScript bridge thread, so customEvent is called off
        // the main thread.
        Log.d("MRAID", "AdSDK.FireEvent command received with name: ${name}, info: $info")
        listener.customEvent(name, info)
    }
}
