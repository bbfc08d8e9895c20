/*
 * Hosts an interstitial ad in a FrameLayout and shows the ad as soon as it loads. Construction
 * inflates the layout and builds the ad with a listener that reports each event to the optional
 * SevenOneAdsListener and logs it. loadAd asks SevenOneAds for a request of the interstitial type
 * and loads it on the main thread. A load failure or a close runs clean(), which detaches the
 * listener, drops the ad and cancels the coroutine scope. After that, the container cannot load
 * again.
 */
package com.galrerel.sevenoneads.containers

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.galrerel.sevenoneads.R
import com.galrerel.sevenoneads.controllers.SevenOneAds
import com.galrerel.sevenoneads.listeners.SevenOneAdsListener
import com.galrerel.sevenoneads.model.AdType
import com.galrerel.sevenoneads.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.reflect.jvm.jvmName

class OverlayContainer(context: Context, adUnit: String?, private val adListener: SevenOneAdsListener?) : FrameLayout(context) {

    /**
     * The job backs the scope, so clean() can cancel any pending load coroutine with one call.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    private val TAG = OverlayContainer::class.jvmName

    /**
     * This is captured at construction, so the logged load time also counts any delay before
     * loadAd is called.
     */
    private val startTime = System.currentTimeMillis()

    private var ad: PublisherInterstitialAd? = null

    init {
        inflate(context, R.layout.customadview, this)

        // The ad is built with SevenOneAds.context rather than the context passed to this view.
        ad = PublisherInterstitialAd(SevenOneAds.context).also {
            it.adUnitId = adUnit
            Logger.debug(TAG, "Successfully created overlay container")
            it.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The ad is shown immediately on load. If clean() has already nulled the ad,
                    // the ?. skips the show but the listener is still notified.
                    ad?.show()
                    adListener?.onAdLoaded()
                    Logger.info(TAG, "Successfully received ad in ${(System.currentTimeMillis() - startTime).toString()}ms")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    adListener?.onAdFailedToLoad(errorCode)
                    // Only these four codes are logged. Any other code still reaches the listener
                    // and clean().
                    when (errorCode) {
                        AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                            Logger.warning(TAG, "Something happened internally; for instance, an invalid response was received from the ad server")
                        }
                        AdRequest.ERROR_CODE_INVALID_REQUEST -> {
                            Logger.error(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect")
                        }
                        AdRequest.ERROR_CODE_NETWORK_ERROR -> {
                            Logger.debug(TAG, "The ad request was unsuccessful due to network connectivity")
                        }
                        AdRequest.ERROR_CODE_NO_FILL -> {
                            Logger.debug(
                                TAG,
                                "The ad request was successful, but no ad was returned due to lack of ad inventory"
                            )
                        }
                    }

                    // After a failure, ad is null and the scope is cancelled, so a later loadAd
                    // cannot retry.
                    clean()
                }

                override fun onAdOpened() {
                    adListener?.onAdOpened()
                    Logger.info(TAG, "Overlay opened.")
                }

                override fun onAdClicked() {
                    adListener?.onAdClicked()
                    Logger.info(TAG, "Overlay clicked.")
                }

                override fun onAdLeftApplication() {
                    adListener?.onAdLeftApplication()
                    Logger.info(TAG, "User left the application.")
                }

                override fun onAdClosed() {
                    adListener?.onAdClosed()
                    Logger.info(TAG, "Overlay is closed.")

                    clean()
                }
            }
        }
    }

    /**
     * The request is built with ad?.adUnitId, so after clean() it gets a null unit. The launch on
     * the cancelled scope then never loads.
     */
    internal fun loadAd() {
        val adAdTypes = ArrayList<AdType>()
        adAdTypes.add(AdType.interstitial)
        val adRequest: PublisherAdRequest = SevenOneAds.createAdRequest(adAdTypes, ad?.adUnitId)
        scope.launch {
            // The load is switched to Dispatchers.Main because the mobile ads SDK expects ad calls
            // on the main thread.
            withContext(Dispatchers.Main) {
                ad?.loadAd(adRequest)
            }
        }
    }

    private fun clean() {
        // The listener is detached before the reference is dropped, so the ad can no longer call
        // back into this container.
        ad?.adListener = null
        ad = null
        scope.cancel()
    }

}
