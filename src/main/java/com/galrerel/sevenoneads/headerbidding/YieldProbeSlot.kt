/*
 * Holds the configuration for one yieldprobe slot. The targeting identifier, price point and
 * product id are read from the slot JSON once, when the object is constructed. requestTask starts
 * a YieldProbeAsyncBidRequest for this slot. addBid takes the raw response text and unwraps the
 * first array element. It checks that element's id against this slot's id and passes the
 * YieldProbeBid to the inherited addBid(Bid) only if the bid is valid.
 */
package com.galrerel.sevenoneads.headerbidding

import com.galrerel.sevenoneads.utils.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.reflect.jvm.jvmName

/** YieldProbeSlot represents the individual configuration for a yieldprobe call */
class YieldProbeSlot(
    ttl: Long,
    slotConfig: JSONObject
) : AdSlot(ttl, slotConfig) {

    companion object {
        private val TAG = YieldProbeSlot::class.jvmName
    }

    /**
     * Read once at construction; isValid treats an empty value as an invalid slot, whatever the
     * base checks say.
     */
    val targetingIdentifier: String = YieldProbeParser.parseTargetingIdentifier(slotConfig)
    private val pricePoint: String = YieldProbeParser.parsePricePoint(slotConfig)
    private val productId: String = YieldProbeParser.parseProductIdentifier(slotConfig)

    public override fun requestTask() {
        YieldProbeAsyncBidRequest().run(this)
    }

    override fun isValid(): Boolean {
        return super.isValid() && hasTargetingIdentifier()
    }

    fun hasTargetingIdentifier(): Boolean {
        return Validator.notEmpty(targetingIdentifier)
    }

    fun addBid(response: String?) {
        Logger.network(TAG, "Response: $response")

        // Parse response and create YieldProbeBid
        if (response == null) {
            Logger.debug(TAG, "Response is null.")
            return
        }

        val bidInfo: JSONObject

        // YieldProbe API returns a JSONArray instead of the JSONObject
        // So unwrap the first element in the array
        try {
            val bidInfoJSONArray = JSONArray(response)
            // An empty array such as "[]" means no ad, so nothing is added and no error is logged.
            if (bidInfoJSONArray.length() == 0) {
                Logger.info(TAG, "No ad.")
                return
            }
            // Only index 0 is used; any further elements in the array are ignored.
            bidInfo = bidInfoJSONArray.getJSONObject(0)
        } catch (e: JSONException) {
            Logger.info(TAG, "JSON Parsing failed.")
            return
        }

        val bidsId = Parser.parseId(bidInfo)
        // Drops responses meant for another slot: a parsed id of "abc" on a slot whose id is "xyz"
        // is logged and skipped.
        if (bidsId == getId()) {
            Logger.info(TAG, "Successfully received bid.")

            val bid = YieldProbeBid(bidsId,
                    getTtlInMs(),
                    targetingIdentifier,
                    productId,
                    pricePoint,
                    getBuckets(),
                    bidInfo)

            if (bid.isValid) {
                addBid(bid as Bid)
                Logger.info(TAG, "Added Bid to slots list.")
            } else {
                Logger.info(TAG, "Did not add Bid to slots list as it is invalid.")
            }
        } else {
            Logger.info(TAG,"Bids ID $bidsId is not matching AdSlots ID ${getId()}. Skipping Bid.")
        }
    }
}
