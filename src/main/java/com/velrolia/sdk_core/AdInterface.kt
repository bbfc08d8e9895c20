/*
 * Contract for one advertisement: it exposes its state as a StateFlow, its parameters, and
 * nullable response, metadata and result data, so callers must handle each of these being absent.
 */
package com.velrolia.sdk_core

import com.velrolia.sdk_core.internal.entities.AdvertisementParameters
import com.velrolia.sdk_core.internal.model.AdMetaData
import com.velrolia.sdk_core.internal.model.AdResponse
import com.velrolia.sdk_core.internal.model.FullResultData

import kotlinx.coroutines.flow.StateFlow

interface AdInterface {
    val state: StateFlow<Advertisement.State>

    val adParameters: AdvertisementParameters

    val adResponse: AdResponse?

    val adMetaData: AdMetaData?

    val fullResultData: FullResultData?

    fun setState(state: Advertisement.State)

    /**
     * Suspends, so it must be called from a coroutine, and returns the resulting state.
     */
    suspend fun loadAdvertisement(): Advertisement.State

    fun checkAndNotifyEvents(eventType: TrackingEventType)

    fun triggerAdClick(url: String?)
    fun triggerCustomEvent(name: String, info: String)
}
