/*
 * Builds a bid from a YieldProbe recommendation JSON. The init block reads the priority, price,
 * page view id and partnership id, then picks the bucket that accepts the price. From these it
 * derives the targeting identifier and price point, and finally fills the inherited targeting list
 * with ad-server key-values. The steps in init must keep their order, because each create method
 * reads fields assigned before it.
 */
package com.galrerel.sevenoneads.headerbidding

import com.galrerel.sevenoneads.utils.Logger
import kotlin.reflect.jvm.jvmName
import org.json.JSONObject

class YieldProbeBid(aid: String, ttl: Long, targetingIdentifier: String, productId: String, defaultPricePoint: String, buckets: HashSet<PriceBucket>, recommendation: JSONObject) : Bid(aid, ttl) {
    private val price: Int
    private val bucket: PriceBucket?
    private val pricePoint: String?
    internal val targetingIdentifier: String
    val priority: Int
    val pageViewId: String
    val partnershipId: String

    override fun getPrice(): Int {
        return price
    }

    init {
        priority           = YieldProbeParser.parsePriority(recommendation)
        price              = YieldProbeParser.parsePrice(recommendation)
        pageViewId         = YieldProbeParser.parsePageViewId(recommendation)
        partnershipId      = YieldProbeParser.parsePartnershipId(recommendation)

        bucket             = selectBucket(buckets, price)
        this.targetingIdentifier  = createTargetingIdentifier(targetingIdentifier, priority)
        pricePoint         = createPricePoint(productId, defaultPricePoint, bucket, price)

        targeting = createTargeting()
        Logger.debug(TAG, toString())
    }

    /**
     * A bid also needs a targeting identifier, so a blank slot name or a priority of 0 makes it
     * invalid.
     */
    public override fun isValid(): Boolean {
        return super.isValid() && Validator.notEmpty(targetingIdentifier)
    }

    private fun createTargetingIdentifier(slot: String, prio: Int): String {
        if (!Validator.notEmpty(slot) || prio == 0) return ""

        // Example: slot "top" with priority 3 gives "top,topp3".
        return slot + "," + slot + "p" + prio
    }

    private fun createPricePoint(productId: String, defaultPricePoint: String, bucket: PriceBucket?, price: Int): String? {
        // Without a product id, this returns null, so createTargeting leaves out the ylpb key.
        if(! Validator.notEmpty(productId)) return null

        if (bucket == null) {                                                               // Ex.: s1presents_nobucket
            return productId + "_" + defaultPricePoint
        }

        return productId + "_" + bucket.mapPrice(price)                                     // Ex.: s1presents_1
    }

    fun selectBucket(buckets: HashSet<PriceBucket>, price: Int): PriceBucket? {
        // Returns the first bucket whose containsPrice accepts the price, or null if none does;
        // when several match, the choice depends on HashSet iteration order.
        for (bucket in buckets) {
            if (bucket.containsPrice(price)) {
                return bucket
            }
        }

        return null
    }

    fun createTargeting(): List<KeyValue> {
        val kvList = ArrayList<KeyValue>()
        // slotId comes from Bid. The price point key is added last and only when one exists, so
        // the list has four or five entries.
        kvList.add(KeyValue(KEY_DFP_AID, slotId))
        kvList.add(KeyValue(KEY_DFP_PID, partnershipId))
        kvList.add(KeyValue(KEY_DFP_PVID, pageViewId))
        kvList.add(KeyValue(KEY_DFP_YL, targetingIdentifier))

        pricePoint?.let {
            kvList.add(KeyValue(KEY_DFP_YL_PRICEPOINT, it))
        }

        return kvList
    }

    companion object {
        private val TAG = YieldProbeBid::class.jvmName

        val KEY_DFP_AID: String
        val KEY_DFP_PID: String
        val KEY_DFP_PVID: String
        val KEY_DFP_YL: String
        val KEY_DFP_YL_PRICEPOINT: String

        init {
            KEY_DFP_AID = "ylaid"
            KEY_DFP_PID = "ylpid"
            KEY_DFP_PVID = "ylpvid"
            KEY_DFP_YL = "yl"
            KEY_DFP_YL_PRICEPOINT = "ylpb"
        }
    }
}
