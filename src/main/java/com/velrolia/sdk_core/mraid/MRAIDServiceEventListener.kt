package com.velrolia.sdk_core.mraid

/**
 * The MRAIDServiceEventListener is the listener for EVERY act of communication / event
 * from the MRAIDService towards the app developers MRAID implementation.
 */
interface MRAIDServiceEventListener {

    /**
     * Tells the publisher that the [MRAIDWebView] is ready to be displayed.
     */
    fun webViewReady()

    /**
     * Gets called when the current [MRAIDWebView] WebContent calls an open command
     * or when a tap on a URL is reported by the [MRAIDWebView].
     *
     * @param url: URL to be opened
     */
    fun open(url: String)

    /**
     * Notify the Android SDK from JavaScript adSDK.fireNativeIntent()
     * or AdSDK.core.fireChangeEvent(). Either a JS-Bridge-Interface method or a AdSDK.core event.
     *
     * @param name: sdkEvent
     * @param info: Events corresponding data
     */
    fun customEvent(name: String, info: String)
}
