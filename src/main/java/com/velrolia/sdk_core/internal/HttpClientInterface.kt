/*
 * Declares the suspend-based network contract the SDK core calls for ad results, image downloads,
 * user tracking and tagging, and event URLs. It also exposes three parameter holders; the combined
 * GlobalParameters is deprecated, while the separate ad-request and tracking sets stay. Four of
 * the six calls report failure through Result; getAdvertisement and checkAndSetCookies do not.
 */
package com.velrolia.sdk_core.internal

import android.graphics.Bitmap

import com.velrolia.sdk_core.TagRequest
import com.velrolia.sdk_core.internal.entities.AdRequestGlobalParameters
import com.velrolia.sdk_core.internal.entities.AdvertisementParameters
import com.velrolia.sdk_core.internal.entities.GlobalParameters
import com.velrolia.sdk_core.internal.entities.TrackRequest
import com.velrolia.sdk_core.internal.entities.TrackingGlobalParameters
import com.velrolia.sdk_core.internal.model.FullResultData

interface HttpClientInterface {
    @Deprecated("GlobalParameters will be removed")
    val globalParameters: GlobalParameters
    val adRequestGlobalParameters: AdRequestGlobalParameters
    val trackingGlobalParameters: TrackingGlobalParameters

    suspend fun downloadBitmap(urlString: String): Result<Bitmap>

    suspend fun checkAndSetCookies(timeoutAfterSeconds: UInt?)

    suspend fun getAdvertisement(
        advertisementParameters: AdvertisementParameters
    ): FullResultData

    suspend fun trackUser(trackRequest: TrackRequest): Result<Unit>
    suspend fun tagUser(tagRequests: List<TagRequest>): Result<Unit>

    suspend fun sendEventRequest(url: String): Result<Unit>
}
