package com.galrerel.sevenoneads.mediation

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.doubleclick.AppEventListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.galrerel.sevenoneads.utils.Logger
import kotlin.reflect.jvm.jvmName

class YieldlabBannerListener(private var mCustomEventBannerListener: CustomEventBannerListener,
                             private val yieldlabAdView: PublisherAdView,
                             private val onDestroy: () -> Unit) : AdListener(), AppEventListener {

    private val TAG = YieldlabBannerListener::class.jvmName

    /**
     * Only onAppEvent sets this flag, and nothing resets it. After a fallback, every later
     * onAdLoaded on this listener takes the destroy path.
     */
    private var isFallback = false

    /**
     * Called on app events of the loaded creative. A fallback event means that Yieldlab
     * delivered a fallback ad, so the request is reported as no fill and the mediation
     * proceeds with the next network.
     */
    override fun onAppEvent(name: String, info: String) {

        Logger.info(TAG, "\"App Event received: $name is $info\"")

        // This matches only the exact, case-sensitive name "fallback" with info "true". Any other
        // app event is just logged.
        if ((name == "fallback") && (info == "true")) {
            isFallback = true
            // The fallback is reported as no fill, so mediation moves on to the next network.
            mCustomEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)

            Logger.info(TAG, "Fallback loaded. Proceeding with next network.")
        }
    }

    /**
     * Called when an ad is loaded. We only want to notify the mediation adapter once we have
     * a valid ad loaded. Otherwise, i.e. for a fallback ad ([isFallback]), the adapter is destroyed.
     */
    override fun onAdLoaded() {
        if (!isFallback) {
            mCustomEventBannerListener.onAdLoaded(yieldlabAdView)
            // With manual impressions enabled, this is the only place an impression gets recorded.
            yieldlabAdView.recordManualImpression()
            Logger.info(TAG, "Ad loaded successfully.")
        } else {
            Logger.debug(TAG, "Destroying mediation adapter for fallback ad.")
            // The failure was already reported in onAppEvent, so the fallback view is destroyed
            // rather than handed to mediation.
            onDestroy()
        }
    }

    /**
     * Called when an ad request failed. We want to forward the error code to the mediation adapter.
     */
    override fun onAdFailedToLoad(errorCode: Int) {
        // Unknown codes log with an empty message but are still forwarded unchanged.
        val errorMessage = when (errorCode) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "Internal error"
            AdRequest.ERROR_CODE_INVALID_REQUEST -> "Invalid request."
            AdRequest.ERROR_CODE_NETWORK_ERROR -> "Network error."
            AdRequest.ERROR_CODE_NO_FILL -> "No fill."
            else -> ""
        }

        Logger.error(TAG, "Ad failed to load. ErrorCode: $errorCode $errorMessage")

        mCustomEventBannerListener.onAdFailedToLoad(errorCode)

    }

    /**
     * Called when an ad is opened. If the ad is opened, then we assume it has been clicked
     * and notify the mediation adapter of the click.
     */
    override fun onAdOpened() {
        // The click is reported before the open because an open is treated as a click.
        mCustomEventBannerListener.onAdClicked()
        mCustomEventBannerListener.onAdOpened()

        Logger.info(TAG, "Ad opened.")
    }

    override fun onAdClosed() {
        mCustomEventBannerListener.onAdClosed()

        Logger.info(TAG, "Ad closed.")
    }

    override fun onAdLeftApplication() {
        mCustomEventBannerListener.onAdLeftApplication()

        Logger.info(TAG, "Ad left application.")
    }
}
