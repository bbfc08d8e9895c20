/*
 * Keeps one process-wide map from ad type name to a factory that builds a Compose ad renderer.
 * Four defaults are registered when the object is first used, and callers may add or replace
 * entries by name. A lookup returns the factory rather than a renderer, so each call with ad data
 * can build a new renderer.
 */
package com.velrolia.sdk_presentation_compose

import com.velrolia.sdk_presentation_compose.render.AdRenderer
import com.velrolia.sdk_presentation_compose.render.image.ImageAdRenderer
import com.velrolia.sdk_presentation_compose.render.interstitial.InterstitialAdRenderer
import com.velrolia.sdk_presentation_compose.render.interstitial.InterstitialCloseButtonAdRenderer
import com.velrolia.sdk_presentation_compose.render.webview.WebViewAdRenderer

object AdComposeRenderRegistry {

    const val INTERSTITAL: String = "interstitial"
    const val INTERSTITAL_CLOSE: String = "interstitial_close"
    const val NATIVE_IMG: String = "nativeimg"
    const val GENERIC: String = "generic"
    private val rendererMap: HashMap<String, (adData: Any) -> AdRenderer> = hashMapOf()

    init {
        registerDefaultAdRenderers()
    }

    fun registerDefaultAdRenderers() {
        // These default factories ignore the adData argument and build a new renderer on every
        // call.
        registerRendererWithName(NATIVE_IMG, { ImageAdRenderer() })
        registerRendererWithName(GENERIC, { WebViewAdRenderer() })
        registerRendererWithName(INTERSTITAL, { InterstitialAdRenderer() })
        registerRendererWithName(INTERSTITAL_CLOSE, { InterstitialCloseButtonAdRenderer() })
    }

    fun registerRendererWithName(bannerName: String, rendererFactory: (adData: Any) -> AdRenderer) {
        // A repeated name overwrites the earlier factory, so registering GENERIC again replaces
        // the WebViewAdRenderer default.
        rendererMap[bannerName] = rendererFactory
    }

    fun getRenderer(name: String): ((adData: Any) -> AdRenderer)? {
        // Returns null for a name never registered or removed by clearRegisteredRenderers.
        return rendererMap[name]
    }

    val allRendererNames: List<String>
        get() = rendererMap.keys.toList()

    fun clearRegisteredRenderers() {
        // Also removes the defaults; calling registerDefaultAdRenderers restores those four.
        rendererMap.clear()
    }
}
