/*
 * Chooses between an Amazon slot and a YieldProbe slot by comparing their bid prices, with the
 * Amazon USD price converted to euros using the shared rate. A slot without a bid loses to one
 * that has a bid, and null is returned when neither has one.
 */
package com.galrerel.sevenoneads.headerbidding

import com.galrerel.sevenoneads.utils.GlobalSettings
import com.galrerel.sevenoneads.utils.Logger

internal class BidComparer {

    private val TAG = BidComparer::class.java.name

    fun findBestBid(amazonSlot: AmazonSlot?, yieldProbeSlot: YieldProbeSlot?): AdSlot? {
        val amazonBid = amazonSlot?.bid
        if (null != amazonBid) {
            yieldProbeSlot?.let {
                val yieldProbeBid = yieldProbeSlot.bid
                if (null != yieldProbeBid) {
                    val bidUsd = amazonBid.price
                    val bidEurMinusTwoPercent = yieldProbeBid.price

                    // The comparison is strict, so YieldProbe wins a tie. For example, 110 USD at
                    // a rate of 1.1 becomes 100.0 euros, which does not beat a YieldProbe price of
                    // 100.
                    if (usdToEuro(bidUsd) > bidEurMinusTwoPercent) {
                        Logger.debug(
                            TAG,
                            "Amazon bid of ${bidUsd} wins over YieldProbe bid of ${bidEurMinusTwoPercent}")
                        return amazonSlot
                    } else {
                        Logger.debug(
                            TAG,
                            "YieldProbe bid of ${bidEurMinusTwoPercent} wins over Amazon bid of ${bidUsd}")
                        return yieldProbeSlot
                    }
                }
            }
            // This is reached when there is no YieldProbe slot or its bid is null.
            return amazonSlot
        } else if (null != yieldProbeSlot?.bid) {
            return yieldProbeSlot
        }
        return null
    }

    /**
     * Dividing an Int by a Float gives a Float, so fractional euros are kept.
     */
    fun usdToEuro(usd: Int): Float {
        return (usd / GlobalSettings.eurToUsdRate)
    }

    fun euroToUsd(euro: Int): Float {
        return (euro * GlobalSettings.eurToUsdRate)
    }
}
