package com.galrerel.sevenoneads.headerbidding

import android.content.Context
import com.galrerel.sevenoneads.utils.Logger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Base class for all network managers.
 *
 * This class handles all initialisation and operations of all [AdSlot]s.
 *
 * Derive from this class to implement a new network manager.
 *
 * @property isEnabled: enablement flag.
 * @property ttl: time to live (for network wide bids.)
 *
 */
abstract class NetworkManager<T: AdSlot> internal constructor(internal val context: Context, slotClass: Class<T>, networkConfig: JSONObject?) {

    companion object {
        internal val TAG: String = NetworkManager::class.java.name
    }

    var isEnabled: Boolean = false
    var isTesting: Boolean = false
        private set
    var isDebug: Boolean = false
        private set
    var ttl : Int = 0
        private set
    /**
     * Keyed by slot name. A later slot with the same name replaces the earlier one.
     */
    var adSlots: HashMap<String, AdSlot> = HashMap()
        private set

    init {
        if (networkConfig != null) {
            parseNetworkConfig(networkConfig)
            additionalInitialization()
            // Slots are created last because each slot receives the ttl that parseNetworkConfig
            // sets. Any set-up done in additionalInitialization also runs before the first slot
            // exists.
            createSlots(slotClass, networkConfig)
        } else {
            isEnabled = false
            val tag = NetworkManager::class.java.name
            Logger.warning(tag,"No network configuration found. Network ${name} disabled.")
        }
    }

    abstract val name: String

    // optional override for subclass-specific initialisation
    internal open fun additionalInitialization() {
        // optional override
    }

    /**
     * Parse network config and store it locally.
     * Use this function as blueprint for payload management on Parser classes.
     */
    internal open fun parseNetworkConfig(networkConfig: JSONObject) {
        isEnabled = Parser.isEnabled(networkConfig)
        isTesting = Parser.isTestingEnabled(networkConfig)
        isDebug = Parser.isDebugEnabled(networkConfig)
        ttl = Parser.parseTimeToLive(networkConfig)
    }

    /**
     * Parse AdSlot JSON object and add it to the slot list if valid.
     *
     * @param slotClass AdSlot class that will be created.
     * @param networkConfig JSON object to be parsed and used for AdSlot initialisation.
     */
    private fun createSlots(slotClass: Class<T>, networkConfig: JSONObject) {
        // test printing class type
        Logger.debug(TAG, "createSlots called for class $slotClass")

        adSlots = HashMap()

        // A missing or non-array "slots" value disables the network, even when the config marks it
        // enabled.
        val slotsArray : JSONArray? = Parser.parseSlotsArray(networkConfig)
        if (slotsArray == null) {
            Logger.debug(TAG, "No slot configuration found for network. Disabling $name network...")
            this.isEnabled = false
            return
        }

        var adSlot: AdSlot?
        for (i in 0 until slotsArray.length()) {
            // slotClass must declare a (Long, JSONObject) constructor. Reflection widens the Int
            // ttl to that long parameter. Any exception here, including reflection failures, skips
            // only the current slot, and the remaining slots are still created.
            try {
                // get slot configuration object
                val slotObject: JSONObject = slotsArray.getJSONObject(i)

                // create instance of slot class (AdSlot, BannerAdSlot, ...) provided by calling class
                adSlot = slotClass
                    .getDeclaredConstructor(Long::class.java, JSONObject::class.java)
                    .newInstance(this.ttl, slotObject)

                // An invalid slot is dropped with only a debug log, so a later getAdSlot for that
                // name returns null.
                if (adSlot.isValid()) {
                    Logger.debug(TAG, "Slot ${adSlot.name} is valid. Adding it to slot list.")
                    adSlots[adSlot.name] = adSlot
                } else {
                    Logger.debug(TAG, "Slot ${adSlot.name} is not valid. Not added.")
                }
            } catch (exception: Exception) {
                Logger.info(TAG, "JSONException: ${exception.message}")
                Logger.logException(TAG, exception)
            }
        }
    }

    /**
     * Iterates the slot map and begins to fetch header-bidding values.
     *
     */
    fun update() {
        Logger.debug(TAG, "Updating network $name")
        if (!isEnabled) {
            Logger.debug(TAG, "Network is disabled.")
            return
        }

        for (entry in adSlots) {
            entry.value.requestBid()
        }
    }

    /**
     * Return targeting keys for passed ad slot.
     *
     * @return targeting keys / values for passed ad slot
     *
     * @param adSlotName name identifier of ad slot (usually ad unit)
     */
    fun getTargeting(adSlotName: String): List<KeyValue> {
        if (!isEnabled) {
            return ArrayList()
        }
        Logger.debug(TAG,"trying to find slot $adSlotName")
        // An unknown name yields null here. The overload below logs that and returns an empty
        // list.
        return getTargeting(adSlots[adSlotName])
    }

    /**
     * Return AdSlot based on AdSlot name.
     *
     * @return AdSlot that was previously initialized and added to list. Null if not enabled or AdSlot does not exist.
     *
     * @param adSlotName name identifier of ad slot (usually ad unit).
     */
    fun getAdSlot(adSlotName: String): AdSlot? {
        // While the network is disabled its slots stay hidden, even though the map still holds
        // them.
        if (!isEnabled) {
            return null
        }
        return adSlots[adSlotName]
    }

    /**
     * Return targeting keys of the current bid of the passed ad slot.
     * Empty if the network is disabled, the slot is null or no bid is available.
     */
    fun getTargeting(slot: AdSlot?): List<KeyValue> {
        if (!isEnabled) {
            return ArrayList()
        }

        slot?.let {
            val bid: Bid? = it.retrieveBid()
            // A slot without a current bid contributes no targeting keys.
            return if (bid != null) {
                bid.getTargeting()
            } else {
                ArrayList()
            }
        } ?: run {
            // todo assign ad unit name here
            Logger.warning(TAG,"Unknown AdSlot passed while retrieving targeting.")
            return ArrayList()
        }
    }
}
