package com.galrerel.sevenoneads.containers

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.galrerel.sevenoneads.R
import com.galrerel.sevenoneads.controllers.OnInitListener
import com.galrerel.sevenoneads.controllers.SevenOneAds
import com.galrerel.sevenoneads.headerbidding.HeaderBiddingSdk
import com.galrerel.sevenoneads.listeners.SevenOneAdsListener
import com.galrerel.sevenoneads.model.AdType
import com.galrerel.sevenoneads.utils.Connectivity
import com.galrerel.sevenoneads.utils.ConnectivityReceiverListener
import com.galrerel.sevenoneads.utils.Logger
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A [FrameLayout] containing a [PublisherAdView] which automatically handles the loading of
 * banner ads, along with error handling, ad event logging etc...
 *
 * If this container is added programmatically, you must specify the banner type. Otherwise the
 * "adType" XML attribute is used.
 *
 * Note: The ad event set with [addAdEvent] is applied to every banner loaded afterwards, so it
 * must be used carefully.
 */
@SuppressLint("ViewConstructor")
class SomAdContainer : FrameLayout {

    // Used to identify ads with logs
    internal var adSlotId: String = UUID.randomUUID().toString()

    // Coroutines
    private val job = Job()
    /**
     * Every launch in this class runs under job, so cancelling job ends all of them
     * together.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job)
    private var adLoadWhenVisibleJob: Job? = null
    private var adReloadJob: Job? = null

    internal val logTag = "SomAdContainer"

    private var adTypes: ArrayList<AdType> = ArrayList()
    private var adEvent: String? = null
    private lateinit var initDelegate: OnInitListener

    // Used to check when the ad container last asked for load an ad
    internal var adLoadStartedAt: Long? = null

    // Used to track when the ad was last loaded
    internal var lastAdLoadedAt: Long? = null

    /**
     * Milliseconds. The init delegate replaces this with SevenOneAds.adReload seconds times 1000
     * before any load, so the timer never runs with this default.
     */
    private var reloadInterval: Long = 30

    private var initialised = false

    // Used to check if the ad container is within the screen view
    private val screenWidth = Resources.getSystem().displayMetrics.widthPixels
    /**
     * Screen size is read once from system resources at construction. The visibility check uses
     * these bounds from then on.
     */
    private val screenHeight = Resources.getSystem().displayMetrics.heightPixels
    private var screenRect = Rect(0, 0, screenWidth, screenHeight)

    var adListener: SevenOneAdsListener? = null

    internal val adView: PublisherAdView

    /**
     * A special constructor to initialize a blank custom view from XML.
     *
     * This form of constructor is what the LayoutInflater uses to create views from an XML
     * file, so this is what will be used when this view is created through a layout file,
     * which is likely to be the most frequent use case for this view.
     *
     * @param attrs The [AttributeSet] parsed from the XML configuration, such as "adType"
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        adView = PublisherAdView(this.context)
        commonInit()

        // The XML must set adType. If it is missing, the resource id read below is 0, and
        // resources.getText(0) throws Resources.NotFoundException.
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SomAdContainer, 0, 0)

        // Retrieve the adType attribute
        val adType = resources.getText(typedArray.getResourceId(R.styleable.SomAdContainer_adType, 0))
        // TypedArray must be recycled after use. The resource id has already been read into
        // adType.
        typedArray.recycle()

        // Map the XML adType attribute to a valid AdType enum value
        val eventAdType = when (adType) {
            // The attribute's text is compared with each string resource, so both must match
            // exactly.
            resources.getText(R.string.adType_banner) -> AdType.banner
            resources.getText(R.string.adType_rectangle) -> AdType.rectangle
            resources.getText(R.string.adType_billboard) -> AdType.billboard
            resources.getText(R.string.adType_sponsor) -> AdType.sponsor
            resources.getText(R.string.adType_performanceBanner) -> AdType.performanceBanner
            resources.getText(R.string.adType_tabletBanner) -> AdType.tabletBanner
            resources.getText(R.string.adType_tabletBillboard) -> AdType.tabletBillboard

            else -> {
                // Returning here leaves adView created but never added or configured, and no ad is
                // requested.
                Logger.warning(logTag, "Invalid ad type \"$adType\" used. No ad will be requested", true)
                return
            }
        }

        // Create a single AdType list to pass to setup
        val eventAdTypes = arrayListOf(eventAdType)

        setupAdView(eventAdTypes)
    }

    /**
     * Create a blank placeholder ad container without an ad loaded yet
     *
     * @param ofType The single [AdType] of the ad container
     */
    constructor(ofType: AdType) : super(SevenOneAds.context) {
        adView = PublisherAdView(this.context)
        commonInit()
        setupAdView(arrayListOf(ofType))
    }

    /**
     * Create a blank placeholder ad container without an ad loaded yet
     *
     * @param adTypes The ad types of the ad container
     */
    constructor(adTypes: ArrayList<AdType>) : super(SevenOneAds.context) {
        adView = PublisherAdView(this.context)
        commonInit()
        setupAdView(adTypes)
    }

    /**
     * Adds the chosen ad event to the banners loaded from now on.
     *
     * @param adEvent The ad event name displayed within banner logs, such as "article"
     */
    @Suppress("unused")
    fun addAdEvent(adEvent: String) {
        this.adEvent = adEvent
    }

    /**
     * Pauses the lifecycle of the ad container/view.
     *
     * Should replicate [PublisherAdView.pause] when utilised, however pausing / resuming must be
     * initiated when required. [PublisherAdView] is used as our container is view based
     */
    fun pause() {
        Logger.debug(logTag, "$adSlotId - Pausing ad container")
        adView.pause()
        // Both the visibility poll and the reload timer stop. resume restarts only the timer,
        // which in turn restarts polling.
        adLoadWhenVisibleJob?.cancel()
        adReloadJob?.cancel()
    }

    /**
     * Resumes the lifecycle of the ad container/view.
     *
     * Should replicate [PublisherAdView.resume] when utilised, however pausing / resuming must be
     * initiated when required. [PublisherAdView] is used as our container is view based
     */
    fun resume() {
        Logger.debug(logTag, "$adSlotId - Resuming ad container")
        adView.resume()

        // Only start this timer if SevenOneAds has finished its init process
        if (initialised) {
            // Before init the reload interval is not set yet. The init delegate starts the first
            // load itself.
            if (SevenOneAds.adReloadEnabled) {
                startAdReloadTimer()
            } else if (adLoadWhenVisibleJob?.isCancelled == true) {
                loadAdWhenVisible()
            }
        } else {
            Logger.debug(logTag, "$adSlotId - Not restarting ad reload timer because initialisation has not yet finished.")
        }
    }

    /**
     * Destroys the lifecycle of the ad container/view.
     *
     * Should replicate [PublisherAdView.destroy] when utilised, however destroy must be initiated
     * when required. [PublisherAdView] is used as our container is view based
     */
    fun destroy() {
        // Cancels the parent job, which stops both timers and any pending main-thread load. The
        // scope cannot be reused afterwards, so the container is unusable after this.
        scope.cancel()

        // Cleanup the init delegates
        if (this::initDelegate.isInitialized) {
            SevenOneAds.removeInitDelegate(initDelegate)
        }

        adView.destroy()
        Logger.info(logTag, "$adSlotId - Successfully destroyed ad container, will be removed")
    }

    /**
     * Inflate the base layout from XML.
     */
    private fun commonInit() {
        inflate(context, R.layout.customadview, this)
    }

    /**
     * Setup the [PublisherAdView] with the ad type of the banner, along with verifying that the
     * ad type is valid on [PublisherAdView].
     *
     * @param adTypes The ad types to be assigned to the [PublisherAdView]. View [AdType]
     */
    private fun setupAdView(adTypes: ArrayList<AdType>) {
        // Validate that SevenOneAds has been initialised succesfully
        if (SevenOneAds.initHasFailed) {
            // The container is left without a child ad view or init delegate and never requests an
            // ad.
            Logger.error(logTag, "SevenOneAds initialisation has failed - Can't request display ad of types: $adTypes")
            return
        }

        // Ensure the user hasn't misused their ad types
        this.adTypes = removeIllegalAdTypes(adTypes)
        // With no valid types, no listener, child view or init delegate is set up, and the
        // container stays blank.
        if (this.adTypes.isEmpty()) {
            Logger.warning(logTag, "Failed to setup ad container: No valid ad types provided")
            return
        }

        val adSizes = convertAdTypesToAdSizes(this.adTypes)

        Logger.debug(logTag, "$adSlotId - Creating ad container with ad types: ${this.adTypes}")

        // Configure the PublisherAdView
        adView.adListener = createGoogleAdListener()
        adView.setAdSizes(*adSizes)

        // Attach the PublisherAdView to the rest of the give container to add the ad
        this.addView(adView)

        Logger.debug(logTag, "$adSlotId - Successfully created ad container")

        // Kept in a field so destroy can unregister the same instance.
        initDelegate = OnInitListener({
            // Seconds to milliseconds, e.g. an adReload of 60 gives 60_000 ms. This is set before
            // initialised and the first load so the reload timer sees the real interval.
            reloadInterval = SevenOneAds.adReload.toLong() * 1000
            initialised = true
            loadAdWhenVisible()
        })

        SevenOneAds.setInitDelegate(initDelegate)
    }

    /**
     * Asynchronously used to ensure that the ad container has entered the viewport before
     * loading the ad itself. This ensures that the ad refresh can not occur immediately upon
     * navigating to a new screen.
     */
    internal fun loadAdWhenVisible() {
        // Init, the reload timer and the reconnect listener all call this, so any running poll is
        // cancelled first to keep a single loop per container.
        adLoadWhenVisibleJob?.cancel()
        adLoadWhenVisibleJob = scope.launch(Dispatchers.Main) {
            Logger.debug(logTag, "$adSlotId - Starting loadAdWhenVisible loop")
            // Loop until this job is cancelled or the ad has been loaded
            while (isActive) {
                // Check to make sure the view is actually visible
                if (adView.isShown) {
                    // getGlobalVisibleRect leaves this empty when the view is entirely clipped,
                    // which the next check skips.
                    val containerRect = Rect()
                    adView.getGlobalVisibleRect(containerRect)

                    // Check that the container is even laying inside the view
                    if (!containerRect.isEmpty) {
                        // Expand the containerRect area by 1px in all directions
                        containerRect.inset(-1, -1)

                        // Check that the container is actually within the screen bounds and not at 0,0
                        if (Rect.intersects(screenRect, containerRect)) {
                            // The rect was grown by 1px, so a container touching the screen edge
                            // still counts as intersecting.
                            Logger.debug(logTag, "$adSlotId - Ad container is within frame")
                            // The view is within the screen bounds, load the ad and exit the loop
                            loadAd()
                            // The loop ends after one request. The next load comes from the reload
                            // timer that onAdLoaded starts, or from resume or reconnection.
                            break
                        }
                    }
                }
                // Wait for 500ms before the next loop
                delay(500)
            }
        }
    }

    /**
     * Sends a request to Google Play services to load an ad. If `adUnitId` is null, set it to the
     * default value configured on the [SevenOneAds] singleton.
     */
    private suspend fun loadAd() {
        // A refused request returns without arming any timer, so loading stops until resume or a
        // reconnect calls loadAdWhenVisible again.
        if (!SevenOneAds.consentController.allowAdRequests) {
            Logger.debug(logTag, "All ad requests have been disabled by the ConsentController.")
            return
        }
        // Set the ad load started timestamp - this is used to calculate how long the ad request took
        adLoadStartedAt = System.currentTimeMillis()

        val adUnitId = SevenOneAds.adUnit
        // A unit already on the view is kept. The view's ad unit ID can only be set once.
        if (adView.adUnitId == null) {
            adView.adUnitId = adUnitId
        }

        val viewAdUnitId = adView.adUnitId

        // Built off the main thread: the request reads the advertising ID, which refuses the main thread.
        val adRequest = withContext(Dispatchers.Default) { SevenOneAds.createAdRequest(adTypes, viewAdUnitId, adEvent) }

        // Launch the loadAd request on the Main thread due to Google Play services limitations
        if (adRequest == null || scope.launch(Dispatchers.Main) { adView.loadAd(adRequest) } == null) {
            Logger.error(logTag, "$adSlotId - Could not load ad due to an error while creating the ad request.")
            return
        }
    }

    /**
     * Remove the illegal [AdType.interstitial] type from the list of ad types to prevent future
     * errors.
     *
     * @param adTypes All types used to currently configure the ad container
     * @return All remaining valid ad types, excluding [AdType.interstitial]
     */
    private fun removeIllegalAdTypes(adTypes: ArrayList<AdType>): ArrayList<AdType> {
        // This removes entries from the caller's list in place, and that same list becomes
        // this.adTypes.
        if (adTypes.removeAll(listOf(AdType.interstitial))) {
            Logger.warning(logTag, "$adSlotId - Ad container initialised with illegal AdType (interstitial). AdType will be removed")
        }

        return adTypes
    }

    /**
     * Convert the ad types given to the ad container to [AdSize] objects to be passed to the
     * [PublisherAdView]. The spread operator should be used to pass the returned array to the
     * vararg parameter.
     *
     * @param adTypes All types used to currently configure the ad container
     * @return An array of ad sizes
     */
    private fun convertAdTypesToAdSizes(adTypes: ArrayList<AdType>): Array<AdSize> {
        // Each type becomes one AdSize with its adWidth and adHeight, in list order. The view may
        // serve any of these sizes.
        return adTypes.map { adType -> AdSize(adType.adWidth, adType.adHeight) }.toTypedArray()
    }

    /**
     * Create the countdown for the next ad refresh.
     */
    internal fun startAdReloadTimer() {
        // Calculate the time remaining until the next ad request using the last ad load time
        // and the configured reload interval.
        var msUntilNextReload = 0L

        if (lastAdLoadedAt != null) {
            // Example: lastAdLoadedAt 10_000, reloadInterval 30_000, now 25_000 gives 15_000 ms.
            // An overdue reload is clamped to 0, and with no earlier load the wait stays 0.
            msUntilNextReload = (
                    max(lastAdLoadedAt!! + reloadInterval - System.currentTimeMillis(), 0L))
        }

        // Cancel existing timers
        adReloadJob?.cancel()

        // Start a new timer
        adReloadJob = this.scope.launch {
            Logger.debug(logTag, "$adSlotId - Delaying ad reload for $msUntilNextReload ms")
            delay(msUntilNextReload)
            loadAdWhenVisible()
        }
    }

    /**
     * Creates an [AdListener] for the [PublisherAdView].
     *
     * The listener passes the callbacks from Google Play services on to the [adListener]
     * property and logs the ad events.
     *
     * @return The AdListener created for the ad
     * @see AdListener
     */
    private fun createGoogleAdListener(): AdListener {
        return object : AdListener() {
            /**
             * Called when an ad is received successfully.
             */
            override fun onAdLoaded() {
                adListener?.onAdLoaded()

                // Log when the last ad was loaded
                val currentTime = System.currentTimeMillis()
                // Stored before startAdReloadTimer so the next reload waits a full interval from
                // this load.
                lastAdLoadedAt = currentTime

                // SDK should be updated once the ad has loaded
                HeaderBiddingSdk.update()

                // Start the ad reload timer once the ad is loaded
                if (SevenOneAds.adReloadEnabled) {
                    startAdReloadTimer()
                }

                // Example: started at 1_000, loaded at 1_450, logs 450 ms.
                if (adLoadStartedAt != null) {
                    // Calculate the ad load duration from the time load is initially called
                    val adLoadDuration = currentTime - adLoadStartedAt!!

                    Logger.info(logTag, "$adSlotId - Successfully received ad in $adLoadDuration ms")
                }
            }
            /**
             * Called when an ad request failed.
             */
            override fun onAdFailedToLoad(errorCode: Int) {
                adListener?.onAdFailedToLoad(errorCode)

                // Log a description of the error code
                when (errorCode) {
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                        Logger.error(logTag, "$adSlotId - Something happened internally; for instance, an invalid response was received from the ad server")
                    }
                    AdRequest.ERROR_CODE_INVALID_REQUEST -> {
                        Logger.warning(logTag, "$adSlotId - The ad request was invalid; for instance, the ad unit ID was incorrect")
                    }
                    AdRequest.ERROR_CODE_NETWORK_ERROR -> {
                        Logger.debug(logTag, "$adSlotId - The ad request was unsuccessful due to network connectivity. Adding network listener and trying again when connected")
                        // A retry is registered only when the device is offline at this moment. If
                        // already back online, nothing here schedules another request.
                        if (!Connectivity.isConnected(SevenOneAds.context)) {
                            Connectivity.addListener(object : ConnectivityReceiverListener {
                                override fun onNetworkConnectionChanged(isConnected: Boolean) {
                                    if (isConnected) {
                                        Logger.debug(logTag, "$adSlotId - Reconnected to internet - sending ad request again when visible on screen")
                                        loadAdWhenVisible()
                                    }
                                }
                            })
                        }
                        return
                    }
                    AdRequest.ERROR_CODE_NO_FILL -> {
                        Logger.info(logTag, "$adSlotId - The ad request was successful, but no ad was returned due to lack of ad inventory")
                    }
                }
            }
            /**
             * Called when an ad opens an overlay that covers the screen.
             */
            override fun onAdOpened() {
                adListener?.onAdOpened()

                Logger.debug(logTag, "$adSlotId - Ad opened")
            }
            /**
             * Called when an ad is clicked.
             */
            override fun onAdClicked() {
                adListener?.onAdClicked()

                Logger.debug(logTag, "$adSlotId - Ad clicked")
            }
            /**
             * Called when the user is about to return to the app after tapping on an ad.
             */
            override fun onAdLeftApplication() {
                adListener?.onAdLeftApplication()

                Logger.debug(logTag, "$adSlotId - User left the application")
            }
            /**
             * Called when the user returned to the application after leaving.
             */
            override fun onAdClosed() {
                adListener?.onAdClosed()

                Logger.debug(logTag, "$adSlotId - Ad is closed")
            }
        }
    }
}
