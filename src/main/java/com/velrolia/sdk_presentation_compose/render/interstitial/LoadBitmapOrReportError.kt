/*
 * Loads an interstitial image from a URL and turns any load failure into an error state on the ad,
 * so the caller gets null instead of an exception.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import androidx.compose.ui.graphics.ImageBitmap
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.AdException
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.AdStateInterface
import com.velrolia.sdk_presentation_compose.render.BitmapLoader.BitmapLoader
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun InterstitialCloseButtonAdRenderer.loadBitmapOrReportError(
    url: String,
    adState: AdStateInterface
): ImageBitmap? {
    return try {
        BitmapLoader.loadBitmap(url, adState)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine can stop normally; otherwise the broader
        // Exception catch below would swallow it.
        throw e
    } catch (e: Exception) {
        // Other failures become a DECODING error whose message is prefixed, so a failure message
        // "timeout" is recorded as "InterstitialCloseButtonAdRenderer:timeout".
        adState.state = AdState.State.Error(
            AdException(
                AdError.DECODING,
                Exception("InterstitialCloseButtonAdRenderer:${e.message}")
            )
        )
        // Callers must handle null; the failure shows up only through adState.
        null
    }
}
