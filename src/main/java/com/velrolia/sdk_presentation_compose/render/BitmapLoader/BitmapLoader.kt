package com.velrolia.sdk_presentation_compose.render.BitmapLoader

import android.graphics.BitmapFactory
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.velrolia.sdk_core.cache.DriveCache
import com.velrolia.sdk_presentation_compose.AdStateInterface

/**
 * A class for loading bitmaps from a URL,
 * or use a cached bitmap from DriveCache for the loading.
 */
internal object BitmapLoader {
    /**
     * Loads a bitmap from a URL using the associated [AdStateInterface] of an ad.
     *
     * @param url The URL of the bitmap to be loaded.
     * @return The loaded bitmap, if successful.
     */
    suspend fun loadBitmap(
        url: String?,
        adState: AdStateInterface
    ): ImageBitmap {
        // Null and empty URLs both fail here, before any cache lookup or download.
        if (url.isNullOrEmpty()) {
            Log.e("BitmapLoader", "Bitmap url is null")
            throw Exception("Bitmap url is null.")
        }

        // Check if media is in DriveCache
        val cachedFile = DriveCache.getInstance().find(url)
        // A cache hit skips the download entirely. If the cached bytes cannot be decoded, the
        // force-unwrap throws a NullPointerException.
        if (cachedFile != null) {
            return BitmapFactory.decodeByteArray(
                cachedFile.data,
                0,
                cachedFile.data.size
            )!!.asImageBitmap()
        }

        // A failed download and a successful but null bitmap both become exceptions, so callers
        // get either a bitmap or a throw.
        val image = adState.downloadImage(url).fold(
            onSuccess = { bitmap -> bitmap ?: throw Exception("Image is null from $url") },
            onFailure = { _ -> throw Exception("Failed to download image from $url") }
        )

        return image.asImageBitmap()
    }
}
