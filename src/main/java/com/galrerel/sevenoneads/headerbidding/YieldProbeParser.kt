/*
 * Holds the JSON key names and lookup helpers for YieldProbe configuration and recommendation
 * objects, all as companion members, so callers need no instance. Lookups use org.json opt
 * methods, so a missing key gives a default value instead of throwing.
 */
package com.galrerel.sevenoneads.headerbidding

import org.json.JSONObject

abstract class YieldProbeParser : Parser() {
    companion object {
        val KEY_CONFIG             = "yieldProbe"
        val KEY_YL_PVID            = "pvid"
        val KEY_YL_ID              = "id"
        val KEY_YL_ADVERTISER      = "advertiser"
        val KEY_YL_CURL            = "curl"
        val KEY_YL_FORMAT          = "format"
        val KEY_YL_PID             = "pid"
        val KEY_YL_PRIO            = "prio"
        val KEY_YL_DID             = "did"
        val KEY_YL_PRICE           = "price"

        val KEY_TARGETING_IDENTIFIER = "targetingIdentifier"
        val KEY_PRODUCT_IDENTIFIER   = "productId"
        val KEY_PRICE_POINT          = "pricePoint"
        val DEFAULT_PIRCE_POINT      = "nobucket"

        // Fallback priority when the recommendation carries none
        val FB_PRIO = 14

        fun parseConfig(obj: JSONObject): JSONObject? {
            return parseObject(obj, KEY_CONFIG)
        }

        /**
         * Gives 14 when prio is absent or not numeric; an explicit 0 is kept and later empties the
         * bid's targeting identifier.
         */
        fun parsePriority(obj: JSONObject): Int {
            return obj.optInt(KEY_YL_PRIO, FB_PRIO)
        }

        fun parseTargetingIdentifier(obj: JSONObject): String {
            // Like the other single-argument optString lookups here, a missing key yields an empty
            // string.
            return obj.optString(KEY_TARGETING_IDENTIFIER)
        }

        fun parseProductIdentifier(obj: JSONObject): String {
            return obj.optString(KEY_PRODUCT_IDENTIFIER)
        }

        fun parsePricePoint(obj: JSONObject): String {
            return obj.optString(KEY_PRICE_POINT, DEFAULT_PIRCE_POINT)
        }


        fun parsePageViewId(obj: JSONObject): String {
            return obj.optString(KEY_YL_PVID)
        }

        fun parsePartnershipId(obj: JSONObject): String {
            return obj.optString(KEY_YL_PID)
        }

        fun parseDid(obj: JSONObject): String {
            return obj.optString(KEY_YL_DID)
        }

        fun parsePrice(obj: JSONObject): Int {
            // A missing or non-numeric price becomes 0.
            return obj.optInt(KEY_YL_PRICE)
        }
    }
}
