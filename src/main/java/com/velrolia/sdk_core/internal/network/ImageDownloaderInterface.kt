package com.velrolia.sdk_core.internal.network

import android.graphics.Bitmap

import kotlin.Result

/**
 * Interface for downloading images.
 */
interface ImageDownloaderInterface {
    /**
     * Downloads an image from the specified URL.
     * @param url The URL of the image to download.
     * @return The downloaded image as a [Bitmap] wrapped in a [Result].
     */
    suspend fun downloadImage(url: String): Result<Bitmap>
}
