package com.galrerel.sevenoneads.headerbidding

import org.json.JSONObject

/**
 * Price bucket data structure.
 *
 * This class derives a few constants from a given bucket configuration JSON object.
 *
 * The configuration object should have the following values:
 *
 * min - lower limit of values that will be used to compute prices
 * max - upper limit of values
 * step - steps between the cents values
 *
 * @param min : Int minimum price
 * @param max : Int maximum price
 * @param step : Int price steps between min and max values
 */
class PriceBucket(val min: Int, val max: Int, val step: Int) {

    /**
     * Missing keys take the Parser defaults: min 0, max Int.MAX_VALUE, step 0.
     */
    constructor (priceBucketConfig: JSONObject) : this (
        Parser.parseMin(priceBucketConfig),
        Parser.parseMax(priceBucketConfig),
        Parser.parseStep(priceBucketConfig)
    )

    /**
     * Validates bucket.
     *
     * todo more validations
     */
    fun isValid(): Boolean {
        // Validity depends on step alone, and any positive step passes.
        if (step > 0) {
            return true
        }
        return false
    }

    /**
     * Returns true if passed price matches the bucket definitions.
     *
     * @param price : Int price to check.
     */
    fun containsPrice(price: Int): Boolean {
        // Half-open range: with min 0 and max 500, a price of 499 matches and 500 does not.
        if (min <= price && price < max) {
            return true
        } else {
            return false
        }
    }

    /**
     * Maps a provided price to a cents value by mapping it against step values.
     *
     * @param price Price to be assigned to a given bucket
     *
     * @return Mapped price value. If step is 0, the price is returned unmodified.
     */
    fun mapPrice(price: Int): Int {
        return mapPrice(price, this.min, this.max, this.step)
    }

    /**
     * Helper function to map price to price value of defined steps (cent values)
     *
     * @param price : Int price value (cents of dollar values)
     * @param min : Int lowest defined price
     * @param max : Int highest defined price
     * @param step : Int price steps in cents
     */
    private fun mapPrice(price: Int, min: Int, max: Int, step: Int): Int {
        // Step 0 returns early, which also keeps the modulo below from dividing by zero.
        if (!(step != 0)) {
            return price
        }

        // return initial minimum steps if max is undefined
        if (max == Int.MAX_VALUE) {
            return min
        }

        // remainder of the distance between price and min divided by step
        val remainder: Int = (price - min) % step
        return price - remainder
    }

    /**
     * String representation of this bucket.
     */
    override fun toString(): String {
        return "min: " + this.min + " max: " + this.max + " step: " + this.step
    }
}
