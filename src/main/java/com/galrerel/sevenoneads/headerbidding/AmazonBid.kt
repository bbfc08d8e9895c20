/*
 * AmazonBid turns the custom targeting map from an Amazon ad response into a Bid. It reads the
 * price point, bidder, host and bid id by their keys and joins each list into one comma-separated
 * string. The init block then builds the key-value targeting list and takes an integer price out
 * of the price point. The bid counts as valid only when the host, price point and bid id are all
 * non-empty.
 */
package com.galrerel.sevenoneads.headerbidding

import com.galrerel.sevenoneads.utils.Logger

class AmazonBid(slotId: String, ttl: Long, customTargeting: Map<String, List<String>?>) :
    Bid(slotId, ttl) {
    private val TAG = AmazonBid::class.java.name

    companion object {

        val KEY_AMAZON_BIDDER = "amznp"
        val KEY_AMAZON_PRICEPOINT = "amznslots"
        val KEY_AMAZON_HOST = "amzn_h"
        val KEY_AMAZON_BID_ID = "amzn_b"

        val KEY_DFP_AMAZON_BIDDER = "amznp"
        val KEY_DFP_AMAZON_PRICEPOINT = "amznslots"
        val KEY_DFP_AMAZON_HOST = "amzn_h"
        val KEY_DFP_AMAZON_BID_ID = "amzn_b"

        /**
         * A null list gives "", and ["a","b"] gives "a,b".
         */
        fun joinValues(list: List<String>?): String {
            list?.let {
                return list.joinToString(separator = ",") { it }
            } ?: return ""
        }
    }

    // Parse custom targeting to get dedicated values
    val pricePoint = joinValues(customTargeting[KEY_AMAZON_PRICEPOINT])
    val bidderId = joinValues(customTargeting[KEY_AMAZON_BIDDER])
    val hostName = joinValues(customTargeting[KEY_AMAZON_HOST])
    val bidId = joinValues(customTargeting[KEY_AMAZON_BID_ID])

    // Regex to get the price part (e.g. "p123") from the price point
    private val amazonPriceRegex = Regex("[p]\\d+")

    // Parse price from pricePoint
    private val price: Int

    init {
        targeting = createTargeting()
        Logger.debug(TAG, toString())
        price = createPrice()
    }

    override fun getPrice(): Int {
        return price
    }

    override fun isValid(): Boolean =
        super.isValid() && Validator.notEmpty(hostName) && Validator.notEmpty(pricePoint) && Validator.notEmpty(
            bidId
        )

    /**
     * bidderId is read but not added here; the list holds only the bid id, the price point and the
     * host.
     */
    fun createTargeting(): List<KeyValue> {
        val list = mutableListOf<KeyValue>()

        list.add(KeyValue(KEY_DFP_AMAZON_BID_ID, bidId))
        list.add(KeyValue(KEY_DFP_AMAZON_PRICEPOINT, pricePoint))
        list.add(KeyValue(KEY_DFP_AMAZON_HOST, hostName))
        Logger.debug(TAG, "createTargeting called. Targeting: $list")
        return list
    }

    /**
     * The first match wins. For example, "abc_p123_x" matches "p123", which becomes 123, and a
     * price point with no match gives 0.
     */
    private fun createPrice(): Int {
        amazonPriceRegex.find(pricePoint)?.value?.run {
            return removePrefix("p").toInt()
        } ?: return 0
    }

    override fun toString(): String {
        return "Amazon " + super.toString()
    }
}
