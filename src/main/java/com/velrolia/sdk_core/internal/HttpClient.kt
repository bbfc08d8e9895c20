/*
 * Performs the SDK's HTTPS traffic: ad requests, image downloads, event pings, user tagging and
 * tracking, and a cookie check, each run on the IO dispatcher with a handler that prints uncaught
 * exceptions. Each request attaches the cookie stored for the base host, and most methods then
 * pass the connection to the cookie manager so that any new cookies are saved. Ad URLs are built
 * from global parameter objects that the property getters create on first read. getAdvertisement
 * and checkAndSetCookies let failures reach the caller as exceptions, while the other request
 * methods wrap the outcome in a Result.
 */
package com.velrolia.sdk_core.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.webkit.CookieManager

import com.velrolia.sdk_core.TagRequest
import com.velrolia.sdk_core.cache.DriveCache
import com.velrolia.sdk_core.internal.entities.AdRequestGlobalParameters
import com.velrolia.sdk_core.internal.entities.AdvertisementParameters
import com.velrolia.sdk_core.internal.entities.GlobalParameters
import com.velrolia.sdk_core.internal.entities.TrackRequest
import com.velrolia.sdk_core.internal.entities.TrackingGlobalParameters
import com.velrolia.sdk_core.internal.entities.toAdRequestGlobalParameters
import com.velrolia.sdk_core.internal.model.FullResultData
import com.velrolia.sdk_core.internal.network.AdCookieManager
import com.velrolia.sdk_core.internal.network.AdResponseHandler
import com.velrolia.sdk_core.internal.network.UrlBuilder

import java.net.HttpURLConnection
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.io.readBytes

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * networkId goes into every ad and tag URL, and json is shared with the handler that parses ad
 * replies.
 */
class HttpClient(internal val networkId: String, private val json: Json) :
        HttpClientInterface {
    private val BASE_URL = "example.com"
    /**
     * Connect timeout in milliseconds, used when no caller timeout is given and for every event,
     * tag and track call.
     */
    private val MAX_TIMEOUT = 10_000
    private val COOKIE_HEADER = "Cookie"

    /**
     * Prints the stack trace of exceptions not handled inside the coroutines.
     */
    private val exceptionHandler =
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    exception.printStackTrace()
                }
            }

    internal val responseHandler = AdResponseHandler(json)
    /**
     * Wraps the platform's process-wide WebView cookie store, so cookies saved here are shared
     * with that store.
     */
    internal val cookieManager = AdCookieManager(CookieManager.getInstance())

    override suspend fun getAdvertisement(
            advertisementParameters: AdvertisementParameters
    ): FullResultData = withContext(Dispatchers.IO + exceptionHandler) {
        // Prefers the explicitly created ad request parameters and falls back to converting the
        // deprecated global parameters. Reading the backing fields instead of the getters creates
        // no default objects, and null is passed if neither was ever read.
        val url = UrlBuilder.buildUrl(
                advertisementParameters,
                networkId,
                _adRequestGlobalParameters ?: _globalParameters?.toAdRequestGlobalParameters()
        )
        val urlConnection = (URL(url).openConnection() as HttpsURLConnection).apply {
            connectTimeout = getTimeForConnectionTimeout(advertisementParameters.timeoutAfterSeconds)
        }
        // The cookie must be set before the response is read, because header changes are not
        // possible once the request has been sent.
        cookieManager.getCookie("https://$BASE_URL")?.let { cookie -> urlConnection.setRequestProperty(COOKIE_HEADER, cookie) }

        try {
            responseHandler.handleResponse(urlConnection)
        } catch (exception: Exception) {
            throw exception
        } finally {
            // This runs on both success and failure, so cookies from any received headers are
            // stored and the connection is released before the result or exception leaves.
            cookieManager.updateCookies(urlConnection)
            urlConnection.disconnect()
        }
    }

    override suspend fun downloadBitmap(urlString: String): Result<Bitmap> {
        // runCatching also captures CancellationException, and the onFailure below rethrows it so
        // that coroutine cancellation is not turned into a failed Result.
        return kotlin.runCatching {
            withContext(Dispatchers.IO + exceptionHandler) {
                val bytes = URL(urlString).readBytes()

                // The raw bytes are cached under the URL before decoding, so the cache is filled
                // even if the bytes do not form a decodable image.
                DriveCache.getInstance().put(urlString, bytes)

                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        }.onFailure { if (it is CancellationException) throw it }
    }

    override suspend fun sendEventRequest(urlString: String): Result<Unit> {
        return kotlin.runCatching {
            withContext(Dispatchers.IO + exceptionHandler) {
                val url = URL(urlString).openConnection() as HttpsURLConnection
                url.connectTimeout = MAX_TIMEOUT

                cookieManager.getCookie("https://$BASE_URL")?.let { cookie ->
                    url.setRequestProperty(COOKIE_HEADER, cookie)
                }

                // Reading responseCode sends the request and waits for the reply, and the later
                // reads reuse that same reply.
                Log.i("HttpClient", "notifyEvent: event notified, return code is ${url.responseCode}")
                try {
                    if (url.responseCode != HttpURLConnection.HTTP_OK) {
                        Log.e("HttpClient", "Failed to notify event. Response code - ${url.responseCode}")
                    }
                } finally {
                    // Cookies are saved and the connection is closed even if the status check
                    // throws.
                    cookieManager.updateCookies(url)
                    url.disconnect()
                }
            }
        }.onFailure { error ->
            Log.e("HttpClient", "Failed to notify event: $error")
        }
    }

    override suspend fun checkAndSetCookies(timeoutAfterSeconds: UInt?) {
        withContext(Dispatchers.IO + exceptionHandler) {
            // Cookie acceptance is switched on first so that the updateCookies call below can
            // store what the server returns.
            if (!cookieManager.acceptCookie()) {
                cookieManager.setAcceptCookie(true)
            }

            val noadServerUrl = URL("https://adserver.example/1/i?raw=1%27")

            (noadServerUrl.openConnection() as HttpsURLConnection).let { urlConnection ->
                urlConnection.connectTimeout =
                        getTimeForConnectionTimeout(timeoutAfterSeconds)
                // The stored cookie is sent only when the store holds any cookies at all.
                if (cookieManager.hasCookies()) {
                    cookieManager.getCookie("https://$BASE_URL")?.let { cookie ->
                        urlConnection.setRequestProperty(
                                COOKIE_HEADER,
                                cookie
                        )
                    }
                }
                cookieManager.updateCookies(urlConnection)
                urlConnection.disconnect()
            }
        }
    }

    override val adRequestGlobalParameters: AdRequestGlobalParameters
        get() = this._adRequestGlobalParameters ?: AdRequestGlobalParameters().also {
            this._adRequestGlobalParameters = it
        }

    @Deprecated(message = "GlobalParameters will be removed")
    override val globalParameters: GlobalParameters
        get() = this._globalParameters ?: GlobalParameters().also {
            this._globalParameters = it
        }

    override val trackingGlobalParameters: TrackingGlobalParameters
        get() = this._trackingGlobalParameters ?: TrackingGlobalParameters().also {
            this._trackingGlobalParameters = it
        }

    override suspend fun tagUser(tagRequests: List<TagRequest>): Result<Unit> {
        return kotlin.runCatching {
            withContext(Dispatchers.IO + exceptionHandler) {
                val tagUrl = UrlBuilder.buildTagUrl(networkId, tagRequests)
                val urlConnection = (URL(tagUrl).openConnection() as HttpsURLConnection).apply {
                    connectTimeout = MAX_TIMEOUT
                }
                cookieManager.getCookie("https://$BASE_URL")?.let { cookie -> urlConnection.setRequestProperty(COOKIE_HEADER, cookie) }

                try {
                    // The response code is read only to make the request happen, and its value is
                    // ignored. Any exception becomes Result.failure and is logged below.
                    urlConnection.responseCode
                } finally {
                    urlConnection.disconnect()
                }
                // The explicit Unit makes the block return Unit rather than the Int from the
                // response code read.
                Unit
            }
        }.onFailure { error ->
            Log.e("ERROR", "Failed to tag user. [${error.message}]")
        }
    }

    override suspend fun trackUser(trackRequest: TrackRequest): Result<Unit> {
        return kotlin.runCatching {
            withContext(Dispatchers.IO + exceptionHandler) {
                val trackUrl = UrlBuilder.buildTrackUrl(trackRequest)
                val urlConnection = (URL(trackUrl).openConnection() as HttpsURLConnection).apply {
                    connectTimeout = MAX_TIMEOUT
                }
                cookieManager.getCookie("https://$BASE_URL")?.let { cookie -> urlConnection.setRequestProperty(COOKIE_HEADER, cookie) }

                try {
                    // As in tagUser, the code is read to complete the request and then discarded.
                    urlConnection.responseCode
                } finally {
                    urlConnection.disconnect()
                }
                Unit
            }
        }.onFailure { error ->
            Log.e("ERROR", "Failed to track user. [${error.message}]")
        }
    }

    /**
     * These fields stay null until the matching property getter is first read.
     */
    private var _adRequestGlobalParameters: AdRequestGlobalParameters? = null

    @Deprecated(message = "GlobalParameters will be removed")
    private var _globalParameters: GlobalParameters? = null
    private var _trackingGlobalParameters: TrackingGlobalParameters? = null

    /**
     * Converts a caller timeout in seconds to milliseconds, so 5 becomes 5000, while null falls
     * back to 10000.
     */
    private fun getTimeForConnectionTimeout(timeoutAfterSeconds: UInt?): Int {
        return if (timeoutAfterSeconds != null) {
            timeoutAfterSeconds.toInt() * 1000
        } else {
            MAX_TIMEOUT
        }
    }
}
