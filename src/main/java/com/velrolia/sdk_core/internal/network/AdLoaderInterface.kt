package com.velrolia.sdk_core.internal.network

import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.internal.model.FullResultData

/**
 * Implementations hand the decoded response to onSuccess and report the outcome as an
 * Advertisement.State.
 */
interface AdLoaderInterface {

    /**
     * Loads an advertisement.
     *
     * @param onSuccess Callback invoked upon successful ad loading.
     * @return The result of the loading operation.
     */
    suspend fun loadAdvertisement(onSuccess: (fullResultData: FullResultData) -> Unit): Advertisement.State

}
