/*
 * Downloads a bitmap through the optional HTTP client and returns the client's Result as is. When
 * no client was injected, it logs the error and returns a failed Result instead of throwing.
 */
package com.velrolia.sdk_core.internal.network

import android.graphics.Bitmap

import com.velrolia.sdk_core.internal.HttpClientInterface
import com.velrolia.sdk_core.internal.events.AdLoggerInterface

import kotlin.Result

internal class ImageDownloader(private val httpClient: HttpClientInterface?, private val adLogger: AdLoggerInterface) : ImageDownloaderInterface {

    override suspend fun downloadImage(url: String):
            Result<Bitmap> {
        return httpClient?.downloadBitmap(url) ?: Exception("httpclient is not configured").let {
            adLogger.logError("Advertisement", it);
            return Result.failure(it)
        }
    }

}
