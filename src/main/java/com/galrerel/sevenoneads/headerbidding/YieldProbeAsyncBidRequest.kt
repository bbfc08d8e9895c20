/*
 * Fetches one bid for a YieldProbe slot over HTTP with OkHttp. run builds a URL from the slot id
 * and enqueues the request, and the callback passes the response body to the slot's addBid. The
 * slot's locked flag is cleared after a network failure, an HTTP error and a success alike. After
 * any response, the instance drops its client and slot, so a later run on the same instance
 * enqueues nothing.
 */
package com.galrerel.sevenoneads.headerbidding

import com.galrerel.sevenoneads.controllers.SevenOneAds
import com.galrerel.sevenoneads.utils.Logger
import java.io.IOException
import kotlin.reflect.jvm.jvmName
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class YieldProbeAsyncBidRequest {
    private var mClient: OkHttpClient? = OkHttpClient()
    private var mYieldProbeSlot: YieldProbeSlot? = null

    fun run(yieldProbeSlot: YieldProbeSlot) {
        mYieldProbeSlot = yieldProbeSlot

        yieldProbeSlot?.let { slot ->
            val aid = mYieldProbeSlot?. id ?: return
            val requestUrl = YieldProbeUrlBuilder.createUrl(SevenOneAds.context, aid)
            val request = Request.Builder().url(requestUrl).build()
            Logger.info(TAG, "Requesting Bid for AdSlot $aid")

            Logger.network(TAG, "Request URL: $requestUrl")

            mClient?.newCall(request)?.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Logger.info(TAG, "Request failed. $e")
                    slot?.locked = false
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.body()
                    try {
                        // A non-2xx status is routed to the catch below as an IOException, so no
                        // bid is added, but finally still unlocks the slot.
                        if (!response.isSuccessful) {
                            throw IOException("Unexpected code: $response")
                        }

                        Logger.info(TAG, "Response received. Adding bid.")
                        // A missing body becomes an empty string, which is still handed to addBid.
                        val bodyString = body?.string() ?: ""
                        Logger.network(TAG, bodyString)
                        slot.addBid(bodyString)

                    } catch (e: IOException) {
                        Logger.logException(TAG, e)
                    } finally {
                        slot.locked = false
                        body?.close()

                        mYieldProbeSlot = null
                        mClient = null
                    }
                }
            })
        }
    }

    companion object {
        private val TAG = YieldProbeAsyncBidRequest::class.jvmName
    }
}
