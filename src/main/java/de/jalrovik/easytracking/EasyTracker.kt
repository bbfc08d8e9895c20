package de.jalrovik.easytracking

import android.content.Context
import android.util.Log

object EasyTracker {

    /**
     * Null before setup and after destroy. While it is null, every tracking call is silently
     * dropped.
     */
    private var context: EasyTrackerContext? = null

    private var pushTokenSetBeforeSetup: Boolean = false
    private var pushToken: String? = null

    @JvmStatic
    var debug: Boolean = false
        set(value) {
            field = value
            context?.setDebug(value)
        }

    /**
     * This is the entry point and first thing to do in order to use EasyTracking.
     * You need to provide the required inputs and then call EasyTracker setup.
     * The setup will download the latest tracking definitions automatically.
     *
     * @param [clientIdentifier] Defines the client to be tracked.
     * @param [context] Application context.
     * @param [trackers] A list of trackers which should be being used.
     * @param [errorCallback] A closure allowing e.g. Crashlytics to be notified in case of an internal error.
     */
    suspend fun setup(clientIdentifier: String,
                      context: Context,
                      trackers: List<EasyTrackerInterface>,
                      errorCallback: (error: EasyTrackerError) -> Unit = { error -> Log.e("EasyTracker", "Error received", error) }) {
        val easyTrackerSetup = EasyTrackerProductionContext.setup(context, RemoteJSProvider(clientIdentifier), trackers, debug, errorCallback = errorCallback)
        setup(easyTrackerSetup)
    }

    internal fun setup(context: EasyTrackerContext) {
        // Any earlier context, including a test context, is destroyed before being replaced, so
        // only one is ever active.
        this.destroy()
        this.context = context
    }

    /**
     * Turn EasyTracker into testing mode. In this mode no-op is executed and all tracking
     * methods are recorded by a [EasyTestSession] instance.
     *
     * This method is intended to be used during unit tests.
     *
     * @return The [EasyTestSession] observing all EasyTrackerMethods.
     */
    fun test(): EasyTestSession {
        val testContext = EasyTrackerTestContext()
        // Replaces any production context, so tracking calls after this are only recorded.
        setup(testContext)
        return testContext.testSession
    }

    /**
     * Sets a page (screen) which should be tracked by all trackers. e.g. ProfileScreen
     */
    @JvmStatic
    fun trackScreen(screenName: String, payload: Map<String, Any?>?) {
        this.context?.trackScreen(screenName, payload)
    }

    fun trackScreen(screenName: String, vararg payload: Pair<String, Any?>) {
        // An empty vararg is passed as null, not as an empty map, matching the Map overload called
        // with null.
        this.context?.trackScreen(screenName, if (payload.isEmpty()) null else payload.toMap())
    }

    /**
     * Sends an event, defined by the [eventName], to be tracked by all trackers.
     */
    @JvmStatic
    fun trackEvent(eventName: String, payload: Map<String, Any?>?) {
        this.context?.trackEvent(eventName, payload)
    }

    fun trackEvent(eventName: String, vararg payload: Pair<String, Any?>) {
        this.context?.trackEvent(eventName, if (payload.isEmpty()) null else payload.toMap())
    }

    /**
     * Sets a media event to be tracked by all trackers.
     *
     * @param [eventName] Media event related to the payload.
     * @param [payload] Data of the media event.
     */
    @JvmStatic
    fun trackMediaEvent(eventName: String, payload: Map<String, Any?>?) {
        this.context?.trackMedia(eventName, payload)
    }

    @JvmStatic
    fun trackMediaEvent(eventName: String, payloadJson: String) {
        this.context?.trackMedia(eventName, payloadJson)
    }

    /**
     * Registers a push token. If called before setup, the token is kept
     * and registered once tracking gets enabled.
     */
    @JvmStatic
    fun registerPushToken(token: String?) {
        val c = this.context
        if (c != null) {
            c.registerPushToken(token)
        } else {
            // Only the latest token given before setup is kept. It is sent on the next enable call
            // once a context exists, not by setup itself.
            pushToken = token
            pushTokenSetBeforeSetup = true
        }
    }

    /**
     * Enables tracking for the given vendor list.
     *
     * @param [vendorList] List of vendor ids.
     */
    @JvmStatic
    fun enableWithVendorList(vendorList: List<Any>?) {
        this.context?.enableWithVendorList(vendorList)
        // A token stored before setup is sent after the trackers have been enabled.
        handlePushTokenSetBeforeSetup()
    }

    /**
     * Sets context parameters received from the integrator.
     *
     * @param [params] Extra parameters sent from the integrator.
     */
    @JvmStatic
    fun setContext(params: Map<String, Any>) {
        this.context?.setContext(params)
    }

    /**
     * Activates the [trackers] that had previously been deactivated.
     * Activated trackers will continue to send events to their vendors.
     *
     * @param [trackers] List of [EasyTrackerInterface]s.
     */
    @JvmStatic
    fun enable(trackers: List<EasyTrackerInterface>) {
        this.context?.enable(true, trackers)
        handlePushTokenSetBeforeSetup()
    }

    @JvmStatic
    fun enable() {
        this.context?.let {
            // Enables every tracker of the current context.
            it.enable(true, it.trackers)
        }
        handlePushTokenSetBeforeSetup()
    }

    /**
     * Deactivates all trackers provided in the argument array but
     * doesn't deactivate others. Deactivated trackers won't send
     * events to their vendors.
     *
     * @param [trackers] List of [EasyTrackerInterface]s.
     */
    @JvmStatic
    fun disable(trackers: List<EasyTrackerInterface>) {
        this.context?.enable(false, trackers)
    }

    @JvmStatic
    fun disable() {
        this.context?.let {
            it.enable(false, it.trackers)
        }
    }

    @JvmStatic
    fun getTrackers(identifier: String): List<EasyTrackerInterface> {
        // Several trackers can share an identifier, so this may return more than one. Before setup
        // it returns an empty list.
        return getTrackers().filter { tracker -> tracker.identifier == identifier}
    }

    @JvmStatic
    fun getTrackers(): List<EasyTrackerInterface> {
        return this.context?.trackers ?: emptyList()
    }

    /**
     * Destroy a setup [EasyTracker] instance
     */
    @JvmStatic
    fun destroy() {
        this.context?.destroy()
        this.context = null
    }

    @JvmStatic
    private fun handlePushTokenSetBeforeSetup() {
        // The flag is cleared before registering, so a stored token is sent once. Without a
        // context it stays pending, and destroy doesn't clear it.
        if(pushTokenSetBeforeSetup && this.context != null) {
            pushTokenSetBeforeSetup = false
            this.context?.registerPushToken(this.pushToken)
        }
    }

    @JvmStatic
    fun passThrough(rawCommands: Array<Map<String, Any?>>) {
        this.context?.passThrough(rawCommands)
    }
}
