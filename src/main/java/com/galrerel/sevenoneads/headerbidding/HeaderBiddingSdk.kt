/*
 * A singleton that holds one YieldProbe manager and one Amazon manager and answers targeting
 * requests with the better of their bids. sdkInitialize must run first: it reads the header
 * bidding JSON config, sets the global flags and creates both managers only when the config exists
 * and is enabled. update() refreshes both networks on a background coroutine when consent allows.
 * getBestTargetingList looks up the named slot in each manager, lets BidComparer pick one and
 * returns that network's targeting.
 */
package com.galrerel.sevenoneads.headerbidding

import android.content.Context

import com.galrerel.sevenoneads.controllers.ConfigController
import com.galrerel.sevenoneads.controllers.ConsentController
import com.galrerel.sevenoneads.controllers.LocationController
import com.galrerel.sevenoneads.controllers.SevenOneAds
import com.galrerel.sevenoneads.controllers.TargetingController
import com.galrerel.sevenoneads.utils.Logger

import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entry point of the header bidding SDK. Call [sdkInitialize] before requesting targeting
 * via [getBestTargetingList].
 */

object HeaderBiddingSdk {
    val TAG = HeaderBiddingSdk::class.java.name
    @Volatile
    @get:Synchronized
    var isInitialized = false
        private set
    @Volatile
    @get:Synchronized
    var isDebugEnabled = false
    @Volatile
    private var enabled = true
    private var offset = 0
    internal var context = SevenOneAds.context
        private set
    private val bidComparer = BidComparer()
    /**
     * These lateinit fields throw if read before they are assigned. The two managers are assigned
     * only on an enabled config, so every use of them is guarded by isInitialized.
     */
    internal lateinit var targetingController: TargetingController
    internal lateinit var consentController: ConsentController
    private lateinit var amazonManager: AmazonManager
    private lateinit var ypManager: YieldProbeManager


    @Synchronized
    internal fun sdkInitialize(context: Context, configController: ConfigController, targetingController: TargetingController, consentController: ConsentController, locationController: LocationController) {
        Logger.info(TAG, "Trying to initialize SDK v.0.10.5")
        // A second call returns before any field is replaced.
        if (isInitialized) {
            Logger.warning(TAG, "SDK has already been initialized. Skipping initialization routine.")
            return
        }
        // Both controllers are assigned even when the config is missing or disabled.
        this.targetingController = targetingController
        this.consentController = consentController


        //init SDK
        configController.headerBiddingAdConfig?.let {config ->
            val mConfig = JSONObject(config)

            this.context = context.applicationContext



            // This must come before the check below, because it is what sets enabled from the
            // config.
            processGlobalConfig(mConfig)

            if (enabled) {
                Logger.info(TAG, "SDK v.0.10.5 is enabled globally. Initializing networks...")
                //YieldProbe
                ypManager = YieldProbeManager(context, YieldProbeSlot::class.java, YieldProbeParser.parseConfig(mConfig))
                //Amazon
                amazonManager = AmazonManager(context, AmazonSlot::class.java, AmazonParser.parseConfig(mConfig))
                amazonManager.setGeoEnabled(locationController.locationTrackingAllowed)
                // Set only after both managers exist, which makes it safe for update() and
                // getBestTargetingList to read them.
                isInitialized = true
                Logger.info(TAG, "SDK initialized.")
            } else {
                Logger.info(TAG, "SDK is disabled globally.")
            }
        } ?: run {
            Logger.debug(TAG, "Failed to initialise Headerbidding SDK - Headerbidding config does not exists")
            // With no config, isInitialized stays false, so later calls only log a warning.
            return
        }
    }

    private fun processGlobalConfig(config: JSONObject) {
        this.enabled = Parser.isEnabled(config)
        this.isDebugEnabled = Parser.isDebugEnabled(config)
        this.offset = Parser.parseOffset(config)
    }

    /**
     * Update targeting data if SDK has been initialized
     */
    @Synchronized
    fun update() {

        if (!isInitialized) {
            Logger.warning(TAG, "SDK has not been initialised. Please call init first.")
            return
        }

        // The coroutine outlives this synchronized call, so consent is read when it runs. Amazon
        // is then updated before YieldProbe, one after the other.
        GlobalScope.launch {
            withContext(Dispatchers.Default) {

                if (consentController.allowHeaderBidding) {
                    Logger.info(TAG, "Updating networks.")
                    //Amazon
                    amazonManager.update()
                    //YieldProbe
                    ypManager.update()
                }
            }
        }
    }

    /**
     * Returns the ad targeting associated with the ad id specified in the ad declaration.
     */
    fun getBestTargetingList(adSlotName: String): List<KeyValue> {

        if (!isInitialized) {
            Logger.warning(TAG, "SDK has not been initialised. Please call init first.")
            return arrayListOf()
        }

        val ypSlot = ypManager.getAdSlot(adSlotName)
        val amazonSlot = amazonManager.getAdSlot(adSlotName)

        // as? turns a slot of an unexpected type into null, which BidComparer treats as having no
        // bid.
        val bestBid = bidComparer.findBestBid(amazonSlot as? AmazonSlot, ypSlot as? YieldProbeSlot)

        if (bestBid is AmazonSlot) {
            return amazonManager.getTargeting(bestBid)
        } else if (bestBid is YieldProbeSlot) {
            return ypManager.getTargeting(bestBid)
        } else {
            // When neither network has a bid, the result is an empty list, the same as when the
            // SDK is uninitialized.
            return arrayListOf()
        }



    }
}
