/*
 * Adapts the static Adjust SDK API to AdjustWrapper. The full constructor builds an AdjustConfig,
 * enables and starts Adjust, then forwards activity resume and pause to Adjust through the
 * lifecycle wrapper. The debug-only constructor marks the instance preconfigured and configures
 * nothing. Event, third-party sharing and partner-parameter calls go straight to the Adjust
 * singleton in both modes, while destroy undoes setup only for the non-preconfigured kind.
 */
package de.jalrovik.easytracking.adjust

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel

import de.jalrovik.easytracking.ActivityLifecycleWrapper

/**
 * Implementation for [AdjustWrapper], based on real Adjust SDK.
 */
internal class AdjustSDK : AdjustWrapper {

    private val activityLifecycleWrapper: ActivityLifecycleWrapper?
    private val preconfigured: Boolean

    /**
     * Kept as a field so destroy can unregister the same callbacks object it registered; null for
     * preconfigured instances.
     */
    private val activityLifecycleListener: Application.ActivityLifecycleCallbacks?

    /**
     * Creates a new instance.
     */
    constructor(context: Application, activityLifecycleWrapper: ActivityLifecycleWrapper?, appToken: String, environment: AdjustEnvironment, debug: Boolean) {
        this.activityLifecycleWrapper = activityLifecycleWrapper

        this.preconfigured = false

        this.activityLifecycleListener = AdjustLifecycleCallbacks()

        // Configure Adjust SDK.
        val environmentName = if (environment == AdjustEnvironment.production) AdjustConfig.ENVIRONMENT_PRODUCTION else AdjustConfig.ENVIRONMENT_SANDBOX
        val config = AdjustConfig(context, appToken, environmentName)

        // Debug builds log everything; otherwise SDK logging is suppressed.
        val logLevel = if (debug) LogLevel.VERBOSE else LogLevel.SUPRESS
        config.setLogLevel(logLevel)

        // Re-enables the SDK, which destroy switches off, before onCreate starts it with the new
        // config.
        Adjust.setEnabled(true)

        Adjust.onCreate(config)

        // Registered once Adjust is set up, so the replayed resume starts its session. With a null wrapper,
        // no onResume or onPause calls reach Adjust from this instance.
        activityLifecycleWrapper?.registerCallbacks(activityLifecycleListener)
    }

    /**
     * Creates a pre configured instance.
     */
    constructor(debug: Boolean) {
        this.preconfigured = true

        this.activityLifecycleListener = null
        this.activityLifecycleWrapper = null
    }

    /*
     * SDKWrapper
     */

    override fun destroy() {
        super.destroy()

        // A preconfigured instance never called onCreate, so it leaves the SDK running; only
        // instances that configured Adjust disable and tear it down.
        if (preconfigured) return

        // Unregistered first so no later resume or pause reaches Adjust after teardown.
        activityLifecycleListener?.let { activityLifecycleWrapper?.unregisterCallbacks(it) }

        Adjust.setEnabled(false)
        Adjust.getDefaultInstance().teardown()
    }

    /*
     * Adjust SDK related methods
     */

    override fun trackEvent(eventToken: String) {
        val event = AdjustEvent(eventToken)
        Adjust.trackEvent(event)
    }

    override fun trackThirdPartySharing(parties: List<AdjustThirdParty>) {
        // No overall enabled value is set here; the object carries only the per-partner settings
        // added in the loop.
        val thirdPartySharing = AdjustThirdPartySharing(null)

        // Flattens each party's metrics into one setting per partner and key, e.g. two partners
        // with three metrics each add six settings in one request. An empty list still sends one
        // request with no settings.
        for (party in parties) {
            for (metric in party.metrics) {
                thirdPartySharing.addPartnerSharingSetting(party.partner, metric.key, metric.value)
            }
        }

        Adjust.trackThirdPartySharing(thirdPartySharing)
    }

    override fun addSessionPartnerParameter(key: String, value: String) {
        Adjust.addSessionPartnerParameter(key, value)
    }

    override fun removeSessionPartnerParameter(key: String) {
        Adjust.removeSessionPartnerParameter(key)
    }

    /**
     * [Application.ActivityLifecycleCallbacks] implementation that passes events to the Adjust SDK.
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Do nothing.
        }

        override fun onActivityStarted(activity: Activity) {
            // Do nothing.
        }

        /**
         * Resume and pause are the only lifecycle events Adjust receives; all others are ignored.
         */
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {
            // Do nothing.
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // Do nothing.
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Do nothing.
        }
    }
}
