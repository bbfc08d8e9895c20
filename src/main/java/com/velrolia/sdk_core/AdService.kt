package com.velrolia.sdk_core

import android.content.Context
import com.velrolia.sdk_core.internal.HttpClientInterface
import com.velrolia.sdk_core.internal.entities.AdRequestGlobalParameters
import com.velrolia.sdk_core.internal.entities.TrackingGlobalParameters
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KMutableProperty1

/**
 * The SDK's service, configured once by the app before the first ad request: the context for opening click targets,
 * the HTTP client (which holds the global ad-request and tracking parameters), the event handler and the scope that
 * tracking requests run in.
 */
class AdService(
    val context: Context,
    val httpClient: HttpClientInterface,
    val eventHandler: EventHandler?,
    val scope: CoroutineScope,
) {
    fun <T> setAdRequestGlobalParameter(parameter: KMutableProperty1<AdRequestGlobalParameters, T>, value: T) =
        parameter.set(httpClient.adRequestGlobalParameters, value)

    fun <T> setTrackingGlobalParameter(parameter: KMutableProperty1<TrackingGlobalParameters, T>, value: T) =
        parameter.set(httpClient.trackingGlobalParameters, value)

    companion object {
        private var configured: AdService? = null

        val instance: AdService
            get() = configured ?: throw AdException(AdError.CONFIGURATION)

        @JvmName("requireInstance")
        fun getInstance(): AdService = instance

        /** Null until the service is configured. */
        val httpClient: HttpClientInterface?
            get() = configured?.httpClient

        val scope: CoroutineScope
            get() = instance.scope

        fun configure(adService: AdService) {
            configured = adService
        }
    }
}
