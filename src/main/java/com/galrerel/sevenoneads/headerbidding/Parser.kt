package com.galrerel.sevenoneads.headerbidding

import com.galrerel.sevenoneads.utils.LogLevel
import com.galrerel.sevenoneads.utils.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Generic parser helper.
 * This Parser will give access to configuration parameters that have the same names
 * throughout all network JSON configurations.
 *
 * Example:
 *
 *   {
 *     "enabled" : true,
 *     "debug" : false
 *     ...
 *   },
 *
 */
internal abstract class Parser {

    companion object {
         val TAG: String = Parser::class.java.name

        // generic config sections
        val KEY_ENABLED = "enabled"
            /**
             * Applied only when "enabled" passes the presence check but holds no boolean. If the
             * check fails, the network is disabled rather than enabled.
             */
            val DEFAULT_ENABLED: Boolean = true
        val KEY_DEBUG = "debug"
            val DEFAULT_DEBUG: Boolean = false
        val KEY_GEO = "geo"
            val DEFAULT_GEO: Boolean = false
        val KEY_TESTING = "testing"
            val DEFAULT_TESTING: Boolean = false
        val KEY_SIMPLIFIED_CONSENT = "simplifiedConsent"
            /**
             * Like DEFAULT_ENABLED, this true only applies to a present key with a non-boolean
             * value.
             */
            val DEFAULT_SIMPLIFIED_CONSENT: Boolean = true

        val KEY_NAME = "name"
        val KEY_OFFSET = "offset"
            val DEFAULT_OFFSET = 0

        val KEY_LOGLEVELS = "logLevels"

        // buckets
        val KEY_BUCKETS = "buckets"
        val KEY_BUCKET_MIN = "min"
            val DEFAULT_BUCKET_MIN = 0
        val KEY_BUCKET_MAX = "max"
            /**
             * Int.MAX_VALUE also acts as the "no max" marker in PriceBucket.mapPrice, which then
             * returns min for every price.
             */
            val DEFAULT_BUCKET_MAX = Int.MAX_VALUE
        val KEY_BUCKET_STEP = "step"
            /**
             * A bucket without a step keeps 0 and fails PriceBucket.isValid, so "step" is
             * effectively required.
             */
            val DEFAULT_BUCKET_STEP = 0

        // slots
        val KEY_SLOTS = "slots"
        val KEY_ID = "id"
        val KEY_TTL = "ttl"
            val DEFAULT_TTL = 300
        val KEY_TYPE = "type"
            val DEFAULT_TYPE = "banner"

        // helper function to provide default boolean values for members
        private fun isKeyEnabled(networkConfig: JSONObject, key: String, default: Boolean): Boolean {
            // The default is used only when the key passes configAndKeyPresent but its value
            // cannot be read as a boolean. optBoolean also accepts the strings "true" and "false".
            // When the check fails, the result is false whatever the default is.
            if (Validator.configAndKeyPresent(networkConfig, key)) {
                return networkConfig.optBoolean(key, default)
            }
            return false
        }

        /**
         * Determines if a specific network is enabled (computed based on "enabled" keyword)
         *
         * @return Returns true if network is enabled. False if network not enabled
         * or member "enabled" not found.
         *
         * @param networkConfig network configuration JSON object to parse
         */
        fun isEnabled(networkConfig: JSONObject): Boolean {
            return this.isKeyEnabled(networkConfig, KEY_ENABLED, DEFAULT_ENABLED)
        }

        /**
         * Determines if a specific network is in testing mode (computed based on "testing" keyword)
         *
         * @return Returns true if testing is enabled. False if testing not enabled
         * or member "testing" not found.
         *
         * @param networkConfig network configuration JSON object to parse
         */
        fun isTestingEnabled(networkConfig: JSONObject): Boolean {
            return this.isKeyEnabled(networkConfig, KEY_TESTING, DEFAULT_TESTING)
        }

        /**
         * Determines if a specific network debug flag is enabled (computed based on "debug" keyword)
         *
         * @return Returns true if debug is enabled. False if debug not enabled
         * or member "debug" not found.
         *
         * @param networkConfig network configuration JSON object to parse
         */
        fun isDebugEnabled(networkConfig: JSONObject): Boolean {
            return this.isKeyEnabled(networkConfig, KEY_DEBUG, DEFAULT_DEBUG)
        }

        /**
         * Determines if the user geo position may be used (computed based on "geo" keyword).
         *
         * @return Returns true if geo position can be used to fulfill user targeting. False if
         * member "geo" not present / set to false.
         *
         * @param networkConfig network configuration JSON object to parse
         */
        fun isGeoEnabled(networkConfig: JSONObject): Boolean{
            return this.isKeyEnabled(networkConfig, KEY_GEO, DEFAULT_GEO)
        }

        /**
         * Determines if the SDK is used with a simplified consent workflow (one screen instead of two)
         *
         * @param networkConfig network configuration JSON object to parse
         */
        fun isSimplifiedConsentEnabled(networkConfig: JSONObject): Boolean{
            return this.isKeyEnabled(networkConfig, KEY_SIMPLIFIED_CONSENT, DEFAULT_SIMPLIFIED_CONSENT)
        }

        // general parse methods

        /**
         * Returns the JSON object stored under the passed key.
         *
         * @return JSON object found for the key. Null if the key is missing or the value is no object.
         *
         * @param jsonObject JSON object to be parsed
         * @param key key of the requested object
         *
         */
        fun parseObject(jsonObject: JSONObject, key: String): JSONObject? {
            // getJSONObject throws when the value is not an object. That case is logged and mapped
            // to null, the same as a missing key.
            return if (Validator.configAndKeyPresent(jsonObject, key)) {
                try {
                    jsonObject.getJSONObject(key)
                } catch(exception: JSONException) {
                    Logger.logException(TAG, exception)
                    null
                }
            } else {
                null
            }
        }

        /**
         * Returns the JSON array stored under the passed key.
         *
         * @return JSON array found for the key. Null if the key is missing or the value is no array.
         *
         * @param jsonObject JSON object to be parsed
         * @param key key of the requested array
         *
         */
        fun parseArray(jsonObject: JSONObject, key: String): JSONArray? {
            // A value that is not an array is logged and answered with null, the same as a missing
            // key.
            return if (Validator.configAndKeyPresent(jsonObject, key)) {
                try {
                    jsonObject.getJSONArray(key)
                } catch(exception: JSONException) {
                    Logger.logException(TAG, exception)
                    null
                }
            } else {
                null
            }
        }

        /**
         * Parse LogLevels array from passed global JSON object.
         * The returned JSON array can be used to create a LogLevel list by accessing it.
         *
         * @param config JSON object to be parsed
         *
         * @return JSON array containing a list of raw LogLevel strings.
         */
        fun parseLogLevelsArray(config: JSONObject): JSONArray? {
            return parseArray(config, KEY_LOGLEVELS)
        }

        /**
         * Parse LogLevels from passed global JSON object.
         * Unknown LogLevel strings are skipped.
         *
         * @param config JSON object to be parsed
         *
         * @return Set of parsed LogLevels.
         */
        fun parseLogLevels(config: JSONObject): HashSet<LogLevel> {
            val logLevels: MutableSet<LogLevel> = HashSet()
            val logLevelsArray: JSONArray? = parseLogLevelsArray(config)
            if (logLevelsArray == null) {
               Logger.debug(TAG, "No LogLevels found.")
               // The set is built as a HashSet, so this cast cannot fail.
               return logLevels as HashSet<LogLevel>
            } else {
                Logger.debug(TAG, "LogLevels found. Looping array.")
                for (index in 0 until logLevelsArray.length()) {
                    // Entries that LogLevel.fromString cannot map are skipped rather than failing
                    // the whole list.
                    val levelString = logLevelsArray.optString(index)
                    val logLevel = LogLevel.fromString(levelString)
                    if (logLevel != null) {
                        Logger.debug(TAG, "Adding LogLevel $logLevel")
                        logLevels.add(logLevel)
                    }
                }
            }
            return logLevels as HashSet<LogLevel>
        }

        /**
         * Parsed generic AdSlots array
         *
         * @param networkConfig JSON object to be parsed
         *
         * @return Returns a list of ad slot configurations
         */
        fun parseSlotsArray(networkConfig: JSONObject): JSONArray? {
            return parseArray(networkConfig, KEY_SLOTS)
        }

        // generic ad config

        /**
         * Returns type ("banner" if not set)
         *
         */
        fun parseType(jsonObject: JSONObject): String {
            // optString falls back to "banner" only when the key is missing. Any other value,
            // numbers included, is returned in its string form.
            return jsonObject.optString(KEY_TYPE, DEFAULT_TYPE)
        }

        /**
         * Returns ad unit ID attached for this special slot.
         *
         * @return ID attached for this special slot.
         * Returns an empty string if not found.
         *
         * @param jsonObject JSON object to be parsed
         *
         */
        fun parseId(jsonObject: JSONObject): String {
            // Without a fallback, optString returns an empty string for a missing id.
            return jsonObject.optString(KEY_ID)
        }

        /**
         * Returns offset of this special slot.
         *
         * @return Offset of this slot.
         *
         * @param jsonObject JSON object to be parsed
         *
         */
        fun parseOffset(jsonObject: JSONObject): Int {
            return jsonObject.optInt(KEY_OFFSET, DEFAULT_OFFSET)
        }

        /**
         * Returns time to live for this slot. (how long a bid will be valid)
         *
         * @return TTL for network or slot
         *
         * @param jsonObject JSON object to be parsed
         *
         */
        fun parseTimeToLive(jsonObject: JSONObject): Int {
            // A missing or non-numeric value gives 300, while numeric strings are parsed.
            // NetworkManager passes the network value to every slot constructor.
            return jsonObject.optInt(KEY_TTL, DEFAULT_TTL)
        }

        /**
         * Returns name attached to this slot.
         *
         * @return Name attached to this slot.
         *
         * @param jsonObject JSON object to be parsed
         *
         */
        fun parseName(jsonObject: JSONObject): String {
            return jsonObject.optString(KEY_NAME)
        }

        // generic price bucket helpers
        fun parseMax(jsonObject: JSONObject): Int {
            return jsonObject.optInt(KEY_BUCKET_MAX, DEFAULT_BUCKET_MAX)
        }
        fun parseMin(jsonObject: JSONObject): Int {
            return jsonObject.optInt(KEY_BUCKET_MIN, DEFAULT_BUCKET_MIN)
        }
        fun parseStep(jsonObject: JSONObject): Int {
            return jsonObject.optInt(KEY_BUCKET_STEP, DEFAULT_BUCKET_STEP)
        }

        // get set of buckets
        fun parseBuckets(jsonObject: JSONObject): HashSet<PriceBucket> {
            // block price buckets
            val priceBuckets : MutableSet<PriceBucket> = HashSet()
            // A missing or non-array "buckets" value gives an empty set. Single entries that are
            // not objects or that fail isValid are skipped.
            val buckets: JSONArray? = parseArray(jsonObject, KEY_BUCKETS)
            if (buckets == null) {
                Logger.debug(TAG, "No price buckets found.")
                // return empty hash set
                return priceBuckets as HashSet<PriceBucket>
            }

            Logger.debug(TAG, "Buckets found. Looping array.")
            // loop array and parse buckets
            for (index in 0 until buckets.length()) {
                val bucketJ = buckets.optJSONObject(index)
                if (Validator.notNull(bucketJ)) {

                    // PriceBucket does not override equals or hashCode, so two entries with equal
                    // min, max and step are both kept in the set.
                    val bucket = PriceBucket(bucketJ)
                    // validate bucket
                    if (bucket.isValid()) {
                        priceBuckets.add(bucket)
                    } else {
                        Logger.debug(TAG, "Bucket is not valid. Please check ad config. Skipping bucket " + bucket.toString())
                    }

                } else {
                    Logger.debug(TAG, "Bucket configuration is faulty. Please check ad config.")
                }
            }

            return priceBuckets as HashSet<PriceBucket>
        }
    }
}
