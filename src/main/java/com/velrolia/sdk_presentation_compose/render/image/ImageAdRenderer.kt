/*
 * Loads an image ad off the main thread and draws it once it has arrived. prepare parses the
 * response, picks the banner file and its click URL, and sets Caching. It then launches the load
 * on an IO scope, which ends in AdReadyToDisplay or an Error state. The bitmap is Compose state,
 * so RenderAd draws again when it arrives. prepare must run before RenderAd because adState is
 * lateinit, and release cancels the scope.
 */
package com.velrolia.sdk_presentation_compose.render.image

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.AdException
import com.velrolia.sdk_core.internal.model.AdResponse
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.AdStateInterface
import com.velrolia.sdk_presentation_compose.render.AdRenderer
import com.velrolia.sdk_presentation_compose.render.BitmapLoader.BitmapLoader
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Renders a "nativeimg" ad: the image of the response's file named "banner", in place, opening the file's click URL
 * when tapped. A failed image load ends in an error state.
 */
class ImageAdRenderer : AdRenderer {
    private lateinit var adState: AdStateInterface
    /**
     * Backed by mutableStateOf, so a composition that read null recomposes when the load sets the
     * bitmap.
     */
    private var imageBitmap: ImageBitmap? by mutableStateOf(null)
    private var clickUrl: String? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun prepare(adState: AdStateInterface) {
        this.adState = adState
        val adResponse = Json { ignoreUnknownKeys = true }.decodeFromString<AdResponse>(adState.jsonString)
        val banner = adResponse.files.firstOrNull { it.name == "banner" }
        // The banner file's own click URL wins, and the response-level one is the fallback. Both
        // may be null.
        clickUrl = banner?.options?.clickUrl ?: adResponse.clickUrl
        adState.state = AdState.State.Caching
        scope.launch {
            adState.state = try {
                imageBitmap = BitmapLoader.loadBitmap(banner?.url, adState)
                AdState.State.AdReadyToDisplay
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AdState.State.Error(AdException(AdError.DECODING, Exception("ImageAdRenderer: ${e.message}", e)))
            }
        }
    }

    @Composable
    override fun RenderAd(modifier: Modifier) {
        imageBitmap?.let { bitmap ->
            Image(bitmap, null, modifier.fillMaxSize().clickable { adState.triggerAdClick(clickUrl) })
        }
    }

    override fun release() {
        scope.cancel()
    }
}
