package com.velrolia.sdk_presentation_compose.render.interstitial

import androidx.compose.ui.graphics.ImageBitmap
import com.velrolia.sdk_presentation_compose.AdStateInterface
import com.velrolia.sdk_presentation_compose.render.BitmapLoader.BitmapLoader

/** The interstitial renderers' bitmap load: from the drive cache, else downloaded. */
internal suspend fun loadCachedOrDownloadedBitmap(url: String?, adState: AdStateInterface): ImageBitmap =
    BitmapLoader.loadBitmap(url, adState)
