/*
 * Assembles a PublisherAdRequest for a list of ad types from config, targeting, consent and
 * behavioural data. The steps run in this order: per-type targeting and the joined xx values, then
 * consent-gated behavioural keys, advertising id and the non-personalised flag. After those come
 * the opt-out flag, location, content URL, header-bidding keys including Criteo bids, page
 * targeting, category exclusions and an optional ad-event key. ConsentController decides which
 * gated blocks run. Every other block depends only on whether data is present.
 */
package com.galrerel.sevenoneads.controllers

import android.os.Bundle
import com.criteo.publisher.Criteo
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.AdUnit
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.galrerel.sevenoneads.model.AdType

/**
 * The factory holds only the four controllers, and each call reads their current values.
 */
internal class AdRequestFactory(
    private val configController: ConfigController,
    private val targetingController: TargetingController,
    private val consentController: ConsentController,
    private val behaviouralTargetingController: BehaviouralTargetingController
) {

    fun createAdRequest(
        adTypes: ArrayList<AdType>,
        adUnit: String?,
        adEvent: String?
    ): PublisherAdRequest {

        val adRequestBuilder = PublisherAdRequest.Builder()

        concatenateXxValues(adTypes, adRequestBuilder)

        if (consentController.allowBehaviouralTargeting) {
            behaviouralTargetingController.currentPrediction.forEach {
                // Spaces are stripped from prediction keys, so "sport fan" becomes "sportfan".
                // Values pass through unchanged.
                adRequestBuilder.addCustomTargeting(it.key.replace(" ", ""), it.value)
            }
        }

        if (consentController.allowAdvertisingId) {
            adRequestBuilder.addCustomTargeting("uuid", targetingController.advertisingId)
        }

        // When the consent string is empty, npa=1 goes into the AdMob network extras, which
        // requests non-personalised ads.
        if (consentController.consentString.isEmpty()) {
            val extras = Bundle()
            extras.putString("npa", "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        // The opt-out flag is sent on every request, whatever the consent state.
        adRequestBuilder.addCustomTargeting("optout", targetingController.optoutFlag)

        if (consentController.allowLocationTracking) {
            // With consent but no known location, nothing is added.
            targetingController.location?.let {
                adRequestBuilder.setLocation(it)
                adRequestBuilder.addCustomTargeting("lat", it.latitude.toString())
                adRequestBuilder.addCustomTargeting("long", it.longitude.toString())
            }
        }

        targetingController.contentUrl?.let {
            adRequestBuilder.setContentUrl(it)
        }

        if (consentController.allowHeaderBidding) {
            // Only bids for the first ad type are used. An empty adTypes list throws here when
            // header bidding is allowed.
            SevenOneAds.getHeaderbiddingBid(adTypes[0]).forEach { keyValue ->
                adRequestBuilder.addCustomTargeting(keyValue.key, keyValue.value)
            }

            // Criteo bids are attached only for a single ad type with a non-null unit, and only
            // once Criteo is initialised.
            if (adUnit != null && SevenOneAds.criteoInitialised && adTypes.size == 1) {
                var adSize: AdUnit? = null
                // Interstitial maps to InterstitialAdUnit. Every other type becomes a BannerAdUnit
                // sized by its adWidth and adHeight.
                when (adTypes[0]) {
                    AdType.interstitial -> {
                        adSize = InterstitialAdUnit(adUnit)
                    }
                    else -> {
                        adSize = BannerAdUnit(
                            adUnit,
                            AdSize(
                                adTypes[0].adWidth,
                                adTypes[0].adHeight
                            )
                        )
                    }
                }

                Criteo.getInstance().setBidsForAdUnit(adRequestBuilder, adSize)
            }
        }

        targetingController.customPageTargeting.forEach {
            // Null value lists are skipped, and a list like ["a","b"] is sent as "a,b".
            it.value?.joinToString(",")?.let { value ->
                adRequestBuilder.addCustomTargeting(it.key, value)
            }
        }

        // A null exclusion list adds no exclusions.
        configController.getAdExlusions()?.forEach { adRequestBuilder.addCategoryExclusion(it) }

        if (adEvent != null) {
            // The event key is added only when the config has an entry for this adEvent.
            configController.getAdEvent(adEvent)?.let {
                adRequestBuilder.addCustomTargeting(it.key, it.value)
            }
        }

        return adRequestBuilder.build()
    }

    /**
    Parse the ad types to find xx values and concatenate them into one string

    @param adTypes the list of adtypes to create the adrequest for

    @param adRequestBuilder the ad request builder to populate with the xx values and other custom targeting
     */
    private fun concatenateXxValues(adTypes: ArrayList<AdType>, adRequestBuilder: PublisherAdRequest.Builder) {
        // Collects xx values across all ad types so they go out as one comma-joined key.
        val xxValues = ArrayList<String>()
        adTypes.forEach { adType ->
            configController.getSomTargeting(adType)?.let {
                // Each entry is read as key at index 0 and value at index 1, so it needs at least
                // two elements.
                it.forEach {
                    val key = it[0]
                    val value = it[1]

                    // For example, the entries [["xx","1"],["pos","top"],["xx","2"]] give pos=top
                    // directly and xx values 1 and 2.
                    if (key == "xx") {
                        // add ids to xx list
                        xxValues.add(value)
                    } else {
                        // directly add key value to custom targeting

                        adRequestBuilder.addCustomTargeting(key, value)
                    }
                }
            }
        }
        // This key is added on every call, even when no entry had the key xx.
        adRequestBuilder.addCustomTargeting("xx", xxValues.joinToString(","))
    }
}
