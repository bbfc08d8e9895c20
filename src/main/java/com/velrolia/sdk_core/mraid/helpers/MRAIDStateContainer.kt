package com.velrolia.sdk_core.mraid.helpers

import com.velrolia.sdk_core.mraid.entities.MRAIDDisplayState
import com.velrolia.sdk_core.mraid.entities.MRAIDFeature

/**
 * `MRAIDStateContainer` acts as a central repository for the current state of the MRAID environment.
 * It tracks both the display state of the ad and its supported features, ensuring that ads can query
 * the OS capabilities and respond to state changes.
 */
interface MRAIDStateContainer {
    /**
     * Retrieves the current display state of the ad.
     * The display state indicates, for instance, whether the ad is loading, being shown, hidden, or has expanded.
     */
    suspend fun displayState() : MRAIDDisplayState

    /**
     * Provides the list of MRAID features that the OS supports, such as "tel", "calendar", etc.
     * This information is crucial for ads to understand what functionalities are available on the user's device.
     */
    suspend fun supportedFeatures() : List<MRAIDFeature>

    /**
     * Sets the current display state of the ad.
     * The display state indicates, for instance, whether the ad is loading, being shown, hidden, or has expanded.
     */
    suspend fun setDisplayState(state: MRAIDDisplayState)
}
