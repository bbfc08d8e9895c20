/*
 * Fetches the close-button image by passing the ad state and the renderer's closeButtonUrl to the
 * renderer's loadBitmap, and returns its result.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import androidx.compose.ui.graphics.ImageBitmap
import com.velrolia.sdk_presentation_compose.AdStateInterface

internal suspend fun InterstitialCloseButtonAdRenderer.loadCloseButtonBitmap(
    adState: AdStateInterface
): ImageBitmap? {
    return loadBitmap(adState, closeButtonUrl)
}
