/*
 * Each AdSlot holds at most one cached bid for an ad slot and decides when a new bid may be
 * fetched; subclasses only supply requestTask, which starts the network request. The constructor
 * reads the slot's name, type, id, enabled flag and price buckets from a JSON config. requestBid
 * sets isLocked before calling requestTask, and the subclass is expected to clear it once its
 * asynchronous request finishes. retrieveBid takes the cached bid out of the slot and starts a new
 * request when none is usable.
 */
package com.galrerel.sevenoneads.headerbidding

import com.galrerel.sevenoneads.utils.Logger

import org.json.JSONObject

abstract class AdSlot(
    val ttlInSeconds: Long,
    slotConfig: JSONObject?
) {

    private val TAG: String = AdSlot::class.java.name

    enum class SlotType(val text: String) {
        BANNER("banner"),
        OVERLAY("overlay"),
        INSTREAM("instream");

        fun isOverlay(): Boolean = this == OVERLAY

        companion object {
            /**
             * The match ignores case, so "Banner" gives BANNER; an unknown text gives null, which
             * leaves slotType null.
             */
            fun fromString(text: String): SlotType? {
                for (type in SlotType.values()) {
                    if (type.text.equals(text, true)) {
                        return type
                    }
                }
                return null
            }
        }
    }

    var bid: Bid? = null
    var isLocked: Boolean = false
    var name: String = ""
    var isEnabled: Boolean = false
    var slotType: SlotType? = null
    var id: String? = null
    lateinit var buckets: HashSet<PriceBucket>

    /**
     * With no config the slot is disabled and buckets is never assigned, so reading buckets on
     * such a slot throws, as with any unassigned lateinit property.
     */
    init {
        slotConfig?.let {
            isEnabled = Parser.isEnabled(it)
            name = Parser.parseName(it)
            slotType = SlotType.fromString(Parser.parseType(it))
            id = Parser.parseId(it)
            buckets = Parser.parseBuckets(it)
        } ?: let {
            isEnabled = false
        }
    }

    /**
     * For example, a ttlInSeconds of 30 gives 30000.
     */
    val ttlInMs: Long
        get() = ttlInSeconds * 1000L

    fun getType(): String = slotType?.text ?: ""

    open fun isValid(): Boolean = hasName() && hasId()

    /**
     * Three checks run in order: a disabled slot, a request already in flight, and a bid that has
     * not yet expired each stop the request.
     */
    fun requestBid() {
        if (!isEnabled) {
            Logger.info(TAG, "Slot $name (${id}) is disabled. Skipping request.")
            return
        }

        if (isLocked) {
            Logger.info(TAG, "Slot $name is currently requesting a bid. Retry later.")
            return
        }

        if (bid != null && !bid!!.isExpired()) {
            Logger.info(TAG, "Bid is not yet expired. Skipping request")
            return
        }

        // The lock is set before requestTask starts. A failure thrown synchronously clears it
        // here, while an asynchronous result must clear it through setIsLocked or isLocked.
        isLocked = true
        try {
            requestTask()
        } catch (e: Exception) {
            isLocked = false
            Logger.debug(TAG, "Error requesting bid: $e")
        }
    }

    internal abstract fun requestTask()

    fun addBid(bid: Bid?) {
        if (bid == null) {
            Logger.debug(TAG, "Passed Bid is null.")
            return
        }
        this.bid = bid
        Logger.debug(TAG, "Bid for slot ${bid.slotId} added.")
    }

    @Synchronized
    fun removeBid() {
        Logger.info(TAG, "Removed bid from $name AdSlot ID: $id")
        bid = null
    }

    /**
     * The stored bid is always cleared when one exists, so each bid is handed out at most once. An
     * expired bid is thrown away and null is returned, and a refetch is started whenever there is
     * nothing to return.
     */
    @Synchronized
    fun retrieveBid(): Bid? {
        var bid = bid
        if (bid != null) {
            Logger.debug(TAG, "Retrieved bid for $name AdSlot ID: $id")
            removeBid()
            if (bid.isExpired()) {
                Logger.debug(TAG, "Bid for $name AdSlot ID $id is expired - Requesting new bid")
                bid = null
                requestBid()
            }
        } else {
            Logger.debug(TAG, "No bid for $name AdSlot ID $id exist - Requesting new bid")
            requestBid()
        }

        return bid
    }

    fun hasId(): Boolean {
        return Validator.notEmpty(id)
    }

    fun hasName(): Boolean {
        return Validator.notEmpty(name)
    }

    fun setIsLocked(locked: Boolean) {
        isLocked = locked
    }

}
