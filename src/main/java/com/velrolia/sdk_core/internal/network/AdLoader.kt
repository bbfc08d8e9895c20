/*
 * Loads one advertisement through the injected HTTP client and turns the outcome into an
 * Advertisement.State. The client is checked first, then the decoded response is fetched and its
 * placement type is compared with the requested one. Only a match calls onSuccess and returns
 * Success; every other failure becomes an Error state.
 */
package com.velrolia.sdk_core.internal.network

import android.util.Log

import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.AdException
import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.internal.HttpClientInterface
import com.velrolia.sdk_core.internal.entities.AdvertisementParameters
import com.velrolia.sdk_core.internal.model.FullResultData
import com.velrolia.sdk_core.mapErrorToAdException
import kotlin.coroutines.cancellation.CancellationException

internal class AdLoader(
    private val httpClient: HttpClientInterface?,
    private val adParameters: AdvertisementParameters
) : AdLoaderInterface {

    override suspend fun loadAdvertisement(onSuccess: (fullResultData: FullResultData) -> Unit): Advertisement.State =
        runCatching {
            ensureHttpClientIsConfigured()
            fetchAdvertisement()
        }.fold(
            onSuccess = { fullResultData ->
                if (fullResultData.adResponse.placementType != adParameters.placementType.value) {
                    AdException(
                        AdError.WRONG_PLACEMENT_TYPE,
                        Exception("Placement type mismatch")
                    ).let{
                        return Advertisement.State.Error(it)
                    }
                } else {
                    // onSuccess runs before Success is returned, so the caller has the raw data
                    // first.
                    onSuccess(fullResultData)
                     return Advertisement.State.Success(Advertisement(adParameters))
                }
            }, onFailure = {
                 if (it is CancellationException) throw it
                 return Advertisement.State.Error(mapErrorToAdException(it as? Exception ?: Exception(it)))
            }
        )

    /**
     * A missing client is logged and thrown here, then caught by runCatching above and returned as
     * Error.
     */
    private fun ensureHttpClientIsConfigured() =
        httpClient
            ?.let { true }
            ?: Exception("httpclient is not configured").let { Log.e("Advertisement", it.localizedMessage); throw it }

    private suspend fun fetchAdvertisement(): FullResultData =
        httpClient?.getAdvertisement(adParameters)
            ?: throw Exception("Failed to fetch advertisement")

}
