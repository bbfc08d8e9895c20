package com.galrerel.sevenoneads.listeners

/**
 * Callback to notify about Ad events.
 */
interface SevenOneAdsListener {
    /**
     * Ad has been successfully loaded
     */
    fun onAdLoaded() {}

    /**
     * Ad failed to load
     */
    fun onAdFailedToLoad(errorCode: Int) {}

    /**
     * User has clicked and Ad
     */
    fun onAdClicked() {}

    /**
     * Ad opened
     */
    fun onAdOpened() {}

    /**
     * Ad closed
     */
    fun onAdClosed() {}

    /**
     * User has left the app
     */
    fun onAdLeftApplication() {}

    /**
     * Frequency cap reached
     */
    fun onFrequencyCappingReached() {}
}
