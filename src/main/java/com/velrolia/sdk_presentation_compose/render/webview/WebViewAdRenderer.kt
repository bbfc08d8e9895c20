package com.velrolia.sdk_presentation_compose.render.webview

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.AdException
import com.velrolia.sdk_core.internal.model.AdResponse
import com.velrolia.sdk_core.mraid.MRAIDServiceEventListener
import com.velrolia.sdk_core.mraid.MRAIDServiceImpl
import com.velrolia.sdk_core.mraid.helpers.MRAIDWebViewImpl
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.AdStateInterface
import com.velrolia.sdk_presentation_compose.render.AdRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Renders a "generic" ad: the HTML of the response's options.body in a web view with the MRAID environment. The ad is
 * ready once the page has loaded; its open calls and taps go to the click handling, its events to the custom events.
 */
class WebViewAdRenderer : AdRenderer, MRAIDServiceEventListener {
    private lateinit var adState: AdStateInterface
    private var body: String? = null

    override fun prepare(adState: AdStateInterface) {
        this.adState = adState
        body = Json { ignoreUnknownKeys = true }.decodeFromString<AdResponse>(adState.jsonString).options.body
        if (body.isNullOrEmpty()) {
            // Posted, as AdState reports Loading once prepare returns.
            CoroutineScope(Dispatchers.Main).launch {
                adState.state = AdState.State.Error(AdException(AdError.DECODING, Exception("WebViewAdRenderer: the response has no body")))
            }
        }
    }

    @Composable
    override fun RenderAd(modifier: Modifier) {
        val html = body ?: return
        AndroidView(modifier = modifier, factory = { context ->
            WebView(context).also { webView ->
                MRAIDServiceImpl(context).apply {
                    configure(MRAIDWebViewImpl(webView), this@WebViewAdRenderer)
                    loadHTML(html)
                }
            }
        })
    }

    override fun webViewReady() {
        adState.state = AdState.State.AdReadyToDisplay
    }

    override fun open(url: String) {
        adState.triggerAdClick(url)
    }

    override fun customEvent(name: String, info: String) {
        adState.triggerCustomEvent(name, info)
    }
}
