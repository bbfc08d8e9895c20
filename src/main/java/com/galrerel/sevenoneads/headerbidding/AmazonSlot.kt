/*
 * AmazonSlot fetches header-bidding bids from the Amazon SDK for one slot. Its size comes from the
 * config's width and height unless the slot is an overlay, which is requested as an interstitial
 * by id. requestTask builds a DTBAdRequest and passes it a callback. That callback clears the lock
 * set by requestBid on both success and failure, and on success it turns the response's custom
 * params into an AmazonBid.
 */
package com.galrerel.sevenoneads.headerbidding

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.galrerel.sevenoneads.utils.Logger

import org.json.JSONObject

class AmazonSlot(ttlInSeconds: Long, slotConfig: JSONObject) :
    AdSlot(ttlInSeconds, slotConfig) {
    private val TAG: String = AmazonSlot::class.java.name

    val width: Int
    val height: Int

    init {
        width = AmazonParser.parseWidth(slotConfig)
        height = AmazonParser.parseHeight(slotConfig)
    }

    public override fun requestTask() {
        val request = DTBAdRequest()
        request.setSizes(createDtbAdSize())
        request.loadAd(createCallback())
    }

    /**
     * The size is checked before the base name and id checks.
     */
    override fun isValid(): Boolean {
        Logger.debug(TAG, "$name slotIsValid called in AmazonSlot")
        if (!hasValidSize()) {
            Logger.debug(TAG, "$name slot has no valid size.")
            return false
        }

        return super.isValid()
    }


    fun isInterstitial(): Boolean = slotType?.isOverlay() ?: false

    // Use the slot type to decide between an interstitial and a display ad size
    fun createDtbAdSize(): DTBAdSize {
        return if (isInterstitial()) {
            DTBAdSize.DTBInterstitialAdSize(id)
        } else {
            DTBAdSize(width, height, id)
        }
    }

    fun createCallback(): DTBAdCallback {
        // Both branches reset isLocked, so a later requestBid is no longer blocked after either
        // outcome.
        return object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                Logger.info(TAG, "$name: ${adError.message}")
                isLocked = false
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                Logger.info(TAG, "$name onSuccess. Trying to add AmazonBid.")
                addBid(dtbAdResponse.defaultDisplayAdsRequestCustomParams)
                isLocked = false
            }

        }
    }

    // Takes custom targeting from Amazon and creates a bid out of it
    private fun addBid(customTargeting: Map<String, List<String>?>) {
        // The bid's lifetime is the slot's TTL in milliseconds. An invalid bid is only logged and
        // does not replace the stored bid.
        id?.let {
            val bid = AmazonBid(it, ttlInMs, customTargeting)
            if (bid.isValid()) {
                addBid(bid)
                Logger.info(TAG, "$name Amazon bid added.")
            } else {
                Logger.info(TAG, "$name Amazon bid is invalid. Discarded.")
            }
        } ?: Logger.warning(TAG, "$name Amazon bid does not have an ID. Cant add bid.")

    }

    /**
     * For example, a 320x50 slot is valid and a 0x50 slot is not, unless it is an overlay, which
     * needs no size.
     */
    fun hasValidSize(): Boolean {
        return isInterstitial() || (width != 0 && height != 0)
    }
}
