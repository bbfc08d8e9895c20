/*
 * Loads banner ads for the Google mediation SDK by building a PublisherAdView from the server
 * parameter's adunit and deliver values. requestBannerAd must run before onDestroy because the
 * view is lateinit. YieldlabBannerListener handles both ad events and app events, and it calls
 * onDestroy when a fallback ad loads.
 */
package com.galrerel.sevenoneads.mediation

import android.os.Bundle
import android.content.Context

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.AppEventListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.galrerel.sevenoneads.utils.Logger

import java.util.UUID
import kotlin.reflect.jvm.jvmName

/**
 * This is a custom event adapter to be used within the Google SDK
 * for loading Yieldlab banner ads.
 */
class AdapterYieldlab : CustomEventBanner {

    private val TAG = AdapterYieldlab::class.jvmName

    /**
     * Random per-instance ID, used only in log lines to tell adapter instances apart.
     */
    private val uuid = UUID.randomUUID()

    private lateinit var yieldlabAdView: PublisherAdView

    init {
        // Tracking of lifecycle of the current instance
        Logger.debug(TAG, "AdapterYieldlab initialised with ID $uuid")
    }

    override fun requestBannerAd(context: Context, listener: CustomEventBannerListener, serverParameter: String,
                                 size: AdSize, mediationAdRequest: MediationAdRequest, customEventExtras: Bundle?) {
        Logger.info(TAG, "AdapterYieldlab.requestBannerAd called with size: $size")

        val params = AdapterUtils.splitQueryString(serverParameter)

        // Missing keys become empty strings, so the request is still sent with an empty ad unit or
        // deliver value.
        val adUnitId = params["adunit"] ?: ""
        val deliver = params["deliver"] ?: ""

        val location = mediationAdRequest.location

        val yieldlabAdSize = AdSize(size.width, size.height)

        yieldlabAdView = PublisherAdView(context)

        // Impressions are recorded by the listener only after a non-fallback ad loads.
        yieldlabAdView.setManualImpressionsEnabled(true)
        yieldlabAdView.setAdSizes(yieldlabAdSize)
        yieldlabAdView.adListener = YieldlabBannerListener(listener, yieldlabAdView, { onDestroy() })
        // One object serves as both ad listener and app-event listener; the cast works because
        // YieldlabBannerListener implements AppEventListener.
        yieldlabAdView.appEventListener = yieldlabAdView.adListener as AppEventListener

        val targeting = PublisherAdRequest.Builder()
                .setLocation(location)
                .addCustomTargeting("deliver", deliver)

        // Latitude and longitude are added as targeting only when the mediation request carries a
        // location.
        if (location != null) {
            targeting.addCustomTargeting("lat", location.latitude.toString())
            targeting.addCustomTargeting("long", location.longitude.toString())
        }

        val request = targeting.build()

        yieldlabAdView.adUnitId = adUnitId
        yieldlabAdView.loadAd(request)
    }

    override fun onDestroy() {
        Logger.debug(TAG, "AdapterYieldlab.onDestroy called on $uuid")

        // The listeners are detached before the view is destroyed.
        yieldlabAdView.appEventListener = null
        yieldlabAdView.adListener = null
        yieldlabAdView.destroy()
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

}
