package com.galrerel.sevenoneads.controllers

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import com.criteo.publisher.Criteo
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.AdUnit
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.galrerel.sevenoneads.containers.InStreamProvider
import com.galrerel.sevenoneads.headerbidding.HeaderBiddingSdk
import com.galrerel.sevenoneads.headerbidding.KeyValue
import com.galrerel.sevenoneads.listeners.SevenOneAdsListener
import com.galrerel.sevenoneads.model.AdType
import com.galrerel.sevenoneads.model.InStreamProviderInterface
import com.galrerel.sevenoneads.model.SevenOneAdsSettings
import com.galrerel.sevenoneads.utils.Connectivity
import com.galrerel.sevenoneads.utils.DeviceAdSettings
import com.galrerel.sevenoneads.utils.GlobalSettings
import com.galrerel.sevenoneads.utils.Logger
import com.galrerel.sevenoneads.utils.Prettifier
import com.galrerel.sevenoneads.utils.Storage
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.properties.Delegates
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.json.JSONObject

class SevenOneAds {
    companion object : AppCompatActivity() {
        /** Whether ad reloading is enabled */
        internal var adReloadEnabled = false
            private set

        /**
         * Listeners that can be attached to respond to initiation changes
         */
        private val initListeners = mutableListOf<OnInitListener>()

        internal lateinit var context: Context
        internal lateinit var configController: ConfigController
        internal lateinit var consentController: ConsentController
        internal lateinit var targetingController: TargetingController
        private lateinit var locationController: LocationController
        private lateinit var adRequestFactory: AdRequestFactory
        private lateinit var behaviouralTargetingController: BehaviouralTargetingController
        private lateinit var overlayController: OverlayController
        private val TAG: String = SevenOneAds::class.java.name

        /**
         * An internal queue in which all sdk surfaces are serially executed
         * to ensure thread safety and correct ordering
         */
        private val internalQue = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        /**
         *  Minimum time for reloading an ad
         */
        const val minReloadTime = 30L

        /**
         * Check if currently initialising
         */
        private var currentlyInitialising: Boolean = false

        /**
         * Check if the initialisation process has failed
         */
        internal var initHasFailed: Boolean = false
            private set

        /**
         * Checks if Criteo has been initialised
         */
        internal var criteoInitialised : Boolean = false

        /**
         * Toggle to check if SevenOneAds has been successfully initialised
         */
        private var initialised : Boolean by Delegates.observable(false) { _, _, newValue ->
            val listeners = synchronized(initListeners) {
                initListeners.toList().also { initListeners.clear() }
            }
            for (listener in listeners) {
                if (newValue) {
                    listener.onSuccess?.invoke()
                } else {
                    listener.onFail?.invoke()
                }
            }
            // Listeners fire once, on the first assignment after they were added, and are then
            // dropped. The observer runs on every assignment, even one that keeps the same value.
        }

        /**
         * Prevents from the async config call being processed more than once
         */
        private var configAlreadyLoaded = false

        /**
         * The connectivity receiver, registered once
         */
        private var connectivityReceiver: Connectivity? = null

        /**
         * Initialise the SevenOne Ads SDK.  This should be called in the apps `onCreate` function.
         * Once called an internal initialisation will run which prepares the SDK to be used.
         *
         * @param sevenOneAdsSettings This is the class containing all the SevenOne settings required to run the SDK.
         * @param isSuccessful Will return `true` when the initialisation succeeded without an issue, otherwise false.
         *
         * @see SevenOneAdsSettings
         */
        fun initialise(sevenOneAdsSettings: SevenOneAdsSettings, isSuccessful: ((Boolean) -> Unit)? = null) {
            // Only a running or finished initialisation blocks this. After a failure both flags
            // are false, so calling initialise again retries the whole sequence.
            if(!initialised && !currentlyInitialising){
                currentlyInitialising = true
                Logger.debug(TAG, "SevenOneAds Init Call: SevenOneAdsSettings(pageTopDomain: ${sevenOneAdsSettings.pageTopDomain}, pageSubDomain: ${sevenOneAdsSettings.pageSubDomain}, contentURL: ${sevenOneAdsSettings.contentURL}, metaData: ${sevenOneAdsSettings.metaData})", true)
                // The context must already be assigned before initialise is called. Both this
                // check and the receiver registration read the lateinit property and throw if it
                // is unset.
                if (!checkPlayServices()) {
                    Logger.info(TAG, "Google Play Services is not available, aborting SevenOneAds SDK initialization.")
                    // Listeners queued through setInitDelegate are not notified on this path,
                    // because initialised is never assigned.
                    initHasFailed = true
                    isSuccessful?.invoke(false)
                    currentlyInitialising = false
                    return
                }
                // The country code is overridden only when metaData holds a countryCode entry.
                // Otherwise GlobalSettings keeps its previous value.
                if(sevenOneAdsSettings.metaData != null && sevenOneAdsSettings.metaData!!["countryCode"] != null) {
                    GlobalSettings.COUNTRY_CODE = sevenOneAdsSettings.metaData!!["countryCode"]!!
                }

                // Add Broadcast Listener for Connectivity indicator
                val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                // The receiver is registered once, by the first call that gets past the Play
                // Services check. A retry after a failed initialisation reuses it.
                if (connectivityReceiver == null) {
                    connectivityReceiver = Connectivity()
                    this.context.registerReceiver(connectivityReceiver, filter)
                }

                GlobalScope.launch(internalQue) {
                    val bundleID = context.packageName
                    val storage = Storage(context)
                    val deviceAdSettings = DeviceAdSettings(context)

                    configController = ConfigController(storage)
                    updateCurrencyConversion(storage)

                    configController.setup(bundleID) { configDidLoad: Boolean ->
                        if(!configAlreadyLoaded){
                            if (configDidLoad) {
                                configAlreadyLoaded = true

                                // The controllers are built in dependency order, since each
                                // constructor takes the ones created before it. Moving a line
                                // above its dependency would read an unset lateinit property.
                                Logger.addLogLevels(configController.getLogLevels())
                                locationController = LocationController()
                                targetingController = TargetingController(
                                    configController,
                                    locationController,
                                    storage,
                                    deviceAdSettings,
                                    sevenOneAdsSettings.pageTopDomain,
                                    sevenOneAdsSettings.pageSubDomain,
                                    sevenOneAdsSettings.contentURL
                                )
                                consentController = ConsentController(
                                    targetingController,
                                    locationController,
                                    storage
                                )
                                behaviouralTargetingController = BehaviouralTargetingController(
                                    configController, consentController, targetingController, storage
                                )
                                overlayController = OverlayController(configController, storage)
                                adRequestFactory = AdRequestFactory(
                                    configController,
                                    targetingController,
                                    consentController,
                                    behaviouralTargetingController
                                )

                                HeaderBiddingSdk.sdkInitialize(
                                    context,
                                    configController,
                                    targetingController,
                                    consentController,
                                    locationController
                                )

                                // Initialise Criteo if the config requests it
                                if(configController.isCriteoEnabled()) {
                                    // This runs only after the config has loaded, because
                                    // initCriteo reads the ad units and ad types from
                                    // configController.
                                    initCriteo(sevenOneAdsSettings.application)
                                }

                                // Notify the caller that the initialisation was successfully performed
                                // Can be used to perform follow up SevenOneAds methods for example
                                GlobalScope.launch(internalQue) {
                                    // Queued listeners get onSuccess only if isConfigLoaded()
                                    // returns true here. A false result fires their onFail and
                                    // clears them, even though initHasFailed is reset on the next
                                    // line.
                                    initialised = configController.isConfigLoaded()
                                    initHasFailed = false
                                    Logger.info(TAG, "Successfully initialised SevenOneAds", true)
                                    isSuccessful?.invoke(true)
                                }
                            } else {
                                initHasFailed = true
                                Logger.info(TAG, "SevenOneAds initialisation failed", true)
                                isSuccessful?.invoke(false)
                            }
                            // This is reset after both a successful and a failed config result. A
                            // success still leaves initialised unassigned until the queued block
                            // above runs.
                            currentlyInitialising = false
                        }
                    }
                }
            }
            else {
                Logger.info(TAG, "Initialise already called - Won't do anything", true)
            }
        }

        /**
         * Once the user provides consent for location tracking through your own UI elements make sure to call this method
         * before starting to request ads to let the SevenOne SDK know if location tracking is allowed
         *
         * @param allowLocationTracking Set to `true` if the user has given you consent for location tracking, otherwise `false`.
         */
        fun setAllowLocationTracking(allowLocationTracking: Boolean) {
            if(initHasFailed){
                Logger.info(TAG, "SevenOneAds initialisation has failed - Can't change location tracking settings", true)
                return
            }
            Logger.debug(TAG, "API Call: setAllowLocationTracking(allowLocationTracking: $allowLocationTracking)")
            // Calls made before initialisation finishes are stored and replayed in the order they
            // were registered once initialised becomes true. Only onSuccess is supplied, so a
            // later failure drops the call.
            setInitDelegate(OnInitListener(onSuccess = {
                handleSetAllowLocationTracking(
                    allowLocationTracking
                )
            }))
        }

        private fun handleSetAllowLocationTracking(allowLocationTracking: Boolean) {
            // Consent changes run on the same serial queue, so they are ordered with page updates
            // and ad provider creation.
            GlobalScope.launch(internalQue) {
                consentController.allowLocationTracking = allowLocationTracking
            }
        }

        /**
         * Lets the SevenOne SDK know if uncertified vendors may be included.
         *
         * @param allowUncertifiedVendors Set to `true` if the you want to activate uncertified vendors, which might represent a risk to your privacy policy.
         */
        fun setAllowUncertifiedVendors(allowUncertifiedVendors: Boolean) {
            if(initHasFailed){
                Logger.info(TAG, "SevenOneAds initialisation has failed - Can't change uncertified vendors settings", true)
                return
            }
            Logger.debug(TAG, "API Call: setAllowUncertifiedVendors(allowUncertifiedVendors: $allowUncertifiedVendors)")
            setInitDelegate(OnInitListener(onSuccess = {
                handleSetAllowUncertifiedVendors(allowUncertifiedVendors)
            }))
        }

        private fun handleSetAllowUncertifiedVendors(allowUncertifiedVendors: Boolean) {
            GlobalScope.launch(internalQue) {
                consentController.allowUncertifiedVendors = allowUncertifiedVendors
            }
        }

        /**
         * The SevenOne SDK is specific to a single article and can be switched if needed
         * before a new ad is ordered. Use this method to change it.
         *
         * @param pageTopDomain ID used by SevenOne servers to identify the top level domain for ad targeting
         * @param pageSubDomain ID used by SevenOne servers to identify the next level domain below the top level domain for ad targeting
         * @param contentUrl The concrete URL of the current page that will be used for ad targeting
         * @param customPageTargeting Any additional ad targeting in the form of key value pairs.
         */
        fun pageUpdated(
            pageTopDomain: String,
            pageSubDomain: String? = null,
            contentUrl: String? = null,
            customPageTargeting: Map<String, Array<String>>? = null
        ) {
            if(initHasFailed){
                Logger.info(TAG, "SevenOneAds initialisation has failed - Can't update page settings", true)
                return
            }
            Logger.debug(TAG, "API Call: pageUpdated(pageTopDomain: $pageTopDomain, pageSubDomain: $pageSubDomain, contentUrl: $contentUrl, customPageTargeting: ${Prettifier.transform(customPageTargeting)})")
            setInitDelegate(OnInitListener(onSuccess = {
                handlePageUpdated(pageTopDomain, pageSubDomain, contentUrl, customPageTargeting)
            }))
        }

        private fun handlePageUpdated(
            pageTopDomain: String,
            pageSubDomain: String?,
            contentUrl: String?,
            customPageTargeting: Map<String, Array<String>>?
        ) {
            GlobalScope.launch(internalQue) {
                // Targeting is updated first, and the header bidding update and the behavioural
                // targeting step follow in order within the same queued block.
                targetingController.pageUpdated(
                    pageTopDomain,
                    pageSubDomain,
                    contentUrl,
                    customPageTargeting
                )

                // Update Headerbidding SDK
                HeaderBiddingSdk.update()

                // Start BT if allowed
                if(consentController.getAllowBehaviouralTargeting()) {
                    behaviouralTargetingController.loadPredictions()
                } else {
                    behaviouralTargetingController.deletePredictions()
                }

                Logger.debug(TAG, "Page update completed")
            }
        }

        /**
         * In some cases the ability to trigger an overlay adverts manually might be required.
         * Use this method for this logic.
         */
        fun displayOverlay(listener: SevenOneAdsListener? = null) {
            if(initHasFailed){
                Logger.info(TAG, "SevenOneAds initialisation has failed - Can't display overlay", true)
                return
            }
            Logger.debug(TAG, "API Call: displayOverlay)")
            setInitDelegate(OnInitListener(onSuccess = {
                handleDisplayOverlay(listener)
            }))
        }

        private fun handleDisplayOverlay(listener: SevenOneAdsListener?) {
            GlobalScope.launch(internalQue) {
                overlayController.displayOverlay(listener)
            }
        }

        /**
         * In most cases you should be able to use our InstreamProvider implementation very easily.
         * However, sometimes it might be necessary to customise this process.  You should get a provider
         * instance by calling this method instead of creating it yourself
         *
         * @param formatTopDomain A project specific id coming from our servers to determine the page top domain
         * @param formatSubDomain A project specific id coming from our servers to determine the page sub domain
         * @param assetId Optional: The ID of the current asset
         * @param isLongPlay Optional: This should be set to `true` when the user starts playing a long play video
         * @param result Returns an `InStreamProvider` class that can be used with our UI classes
         */
        fun getInStreamProvider(
            formatTopDomain: String? = null,
            formatSubDomain: String? = null,
            assetId: String = "",
            isLongPlay: Boolean = false,
            result: (InStreamProviderInterface) -> Unit
        ) {
            // Unlike the other public calls, this one does not check initHasFailed. The result
            // callback runs only after a successful initialisation.
            Logger.debug(TAG, "API Call: getInStreamProvider(formatTopDomain: $formatTopDomain, formatSubDomain: $formatSubDomain, assetId: $assetId, isLongFormat: $isLongPlay)")
            setInitDelegate(OnInitListener(onSuccess = {
                handleGetInStreamProvider(
                    formatTopDomain,
                    formatSubDomain,
                    assetId,
                    isLongPlay,
                    result
                )
            }))
        }

        private fun handleGetInStreamProvider(
            formatTopDomain: String?,
            formatSubDomain: String? = null,
            assetId: String = "",
            isLongPlay: Boolean = false,
            result: (InStreamProvider) -> Unit
        ) {
            GlobalScope.launch(internalQue) {
                result(
                    InStreamProvider(
                        formatTopDomain,
                        formatSubDomain,
                        assetId,
                        isLongPlay,
                        behaviouralTargetingController
                    )
                )
            }
        }

        /**
         * If Criteo has been enabled, this function will add all Ad Units and their supported ad types to the SDK
         */
        private fun initCriteo(application : Application) {
            val adUnitCodes = configController.allAdUnits
            val adTypes = configController.getAllowedDisplayAdTypes()
            val adUnits = ArrayList<AdUnit>()

            for(adType in adTypes) {
                for(adUnitCode in adUnitCodes) {
                    // One ad unit is created for every pair of ad type and ad unit code. For
                    // example, 3 codes and 2 allowed types give 6 units. Interstitial units carry
                    // no size, while every other type uses its adWidth × adHeight.
                    if(adType == AdType.interstitial) {
                        adUnits.add(InterstitialAdUnit(adUnitCode))
                    } else {
                        adUnits.add(BannerAdUnit(adUnitCode, AdSize(adType.adWidth, adType.adHeight)))
                    }
                }
            }

            Criteo.init(application, "YOUR_CRITEO_PUBLISHER_ID", adUnits)
            // The flag is set only after Criteo.init returns. If init throws, it stays false.
            criteoInitialised = true
            Logger.info(TAG, "Successfully initialised Criteo SDK")
        }

        /**
         * Used to update the EUR - USD currency conversation rate for global values
         * If it fails it will try to load an old rate from the stored data
         */
        private fun updateCurrencyConversion(storage: Storage) {
            val urlString = "https://api.exchangerate.host/latest?base=EUR&symbols=USD"

            Connectivity.sendHttpRequest(urlString){ response ->
                if(response == null) {
                    Logger.debug(TAG, "Could not retrieve new currency rate, trying to use old stored rate")

                    try {
                        // This is reached only when the request yields no response. If loading
                        // throws, eurToUsdRate keeps whatever value it already had.
                        GlobalSettings.eurToUsdRate = storage.load("currencyRateKey", 1.1125f)
                    }
                    catch (e : Exception){
                        Logger.error(TAG, "Failed to load eurToUsdRate from the storage", e)
                    }
                }
                else {
                    try {
                        // The response is expected to look like {"rates":{"USD":...}}. A missing
                        // key throws JSONException, and a non-numeric value makes toFloat throw
                        // NumberFormatException. Both are caught below and leave the current rate
                        // untouched.
                        val ratesJson = JSONObject(response).getJSONObject("rates")
                        val newRateString = ratesJson.getString("USD")

                        Logger.debug(
                            TAG,
                            "Received new EUR - USD currency conversation rate ($newRateString)"
                        )

                        GlobalSettings.eurToUsdRate = newRateString.toFloat()
                        // The rate is persisted only after a successful parse. A later failed
                        // request can then fall back to it.
                        storage.save("currencyRateKey", GlobalSettings.eurToUsdRate)
                    } catch (e: Exception) {
                        Logger.error(TAG, "Error while parsing currency conversion response", e)
                    }
                }
            }
        }

        /**
         * Check if Android system has all the required libraries and registrations for Ads
         */
        private fun checkPlayServices(): Boolean {
            val availability = GoogleApiAvailability.getInstance()
            val resultCode = availability.isGooglePlayServicesAvailable(this.context)
            return ConnectionResult.SUCCESS == resultCode
        }

        /**
         * Sets up a handler that will be called when the initialisation finished its task or fails
         *
         * @param onInitListener
         */
        internal fun setInitDelegate(onInitListener: OnInitListener) {
            // If initialisation has already finished, the listener runs immediately on the
            // caller's thread instead of being queued. Otherwise it waits in initListeners until
            // initialised is assigned.
            synchronized(initListeners) {
                if (initialised) {
                    onInitListener.onSuccess?.invoke()
                } else if (initHasFailed) {
                    onInitListener.onFail?.invoke()
                } else {
                    initListeners.add(onInitListener)
                }
            }
        }

        /**
         * Removes an onInitListener so that it doesn't listen for initialization changes anymore
         *
         * @param onInitListener
         */
        internal fun removeInitDelegate(onInitListener: OnInitListener) {
            // Removing a listener that is not in the list, or that has already fired and been
            // cleared, has no effect.
            synchronized(initListeners) { initListeners.remove(onInitListener) }
            Logger.info(TAG, "Removed onInitListener $onInitListener")
        }

        /**
         * Gets the current ad unit from the targeting controller.
         *
         * @return The current adUnit as a string
         */
        internal fun getAdUnit() : String? {
            // This returns null until initialisation succeeds, so callers must handle a missing ad
            // unit.
            if(!initialised){
                Logger.error(TAG,"Tried to get ad unit before initialisation finished")
                return null
            }
            return targetingController.getCurrentAdUnit()
        }

        /**
         * function used internally by the SDK and Advertising implementations to request an adRequest
         *
         * @param adUnits List of adUnits that you will need to single out
         * @param adTypes The advertising types that are allowed for this ad request. This will filter out unsupported ad units.
         * @param adEvent The event the ad is being requested, this is passed on to the ad server for logging purposes
         *
         * @return An [PublisherAdRequest] that can be used to order an ad using the GAM SDK.
         */
        internal fun createAdRequest(adTypes: ArrayList<AdType>, adUnits: String?, adEvent: String? = null) : PublisherAdRequest? {
            // This returns null until initialisation succeeds, and no request is built or queued
            // for later.
            if(!initialised){
                Logger.error(TAG,"Tried to create ad request before initialisation finished")
                return null
            }
            return adRequestFactory.createAdRequest(adTypes, adUnits, adEvent)
        }

        /**
         * Gets the time that is set for ad reloading
         */
        internal fun getAdReload(): Long {
            // Before initialisation this returns minReloadTime and leaves adReloadEnabled
            // unchanged.
            if(!initialised){
                Logger.error(TAG,"Tried to get ad reload value before initialisation finished, defaulting to minimum value.")
                return minReloadTime
            }
            // Pick adReload from config if it is configured
            val adReload = configController.getAdReload()
            // A configured value is clamped to at least minReloadTime. For example, 10 returns 30
            // and 60 returns 60. Either way adReloadEnabled becomes true.
            if (adReload != null) {
                adReloadEnabled = true
                Logger.debug(TAG, "Ad reloading enabled")

                if (adReload < minReloadTime) {
                    Logger.debug(
                        TAG,
                        "AdReload time in config is less than $minReloadTime sec - will set reload time to: $minReloadTime"
                    )
                    return minReloadTime
                }
                return adReload
            }
            // With no reload configured, 30 is still returned, so callers must check
            // adReloadEnabled rather than the returned value.
            adReloadEnabled = false
            Logger.debug(TAG, "Ad reloading not configured - ad reloading is disabled")
            return minReloadTime
        }

        /**
         * Returns a list of [KeyValue]s for headerbidding
         *
         * @param adType The current ad type
         *
         * @return The best headerbidding targeting list for the specified ad type
         */
        internal fun getHeaderbiddingBid(adType: AdType): List<KeyValue> {
            // Lowercasing with Locale.ROOT keeps the key independent of the device language, which
            // matters for locales with special casing rules such as Turkish. For example,
            // interstitial becomes "interstitial".
            val adTypeString = adType.name.lowercase(Locale.ROOT)
            return HeaderBiddingSdk.getBestTargetingList(adTypeString)
        }
    }
}
