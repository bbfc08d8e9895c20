/*
 * Wraps the Google Analytics instance and one tracker that is created during construction. Screen
 * views and events become hits that can carry custom dimensions and metrics. The debug flag only
 * changes how often queued hits are dispatched. destroy sends any queued hits first and then opts
 * the whole app out.
 */
package de.jalrovik.easytracking.googleanalytics

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

internal class GoogleAnalyticsSDK(context: Context, account: String, debug: Boolean) : GoogleAnalyticsWrapper {
    private val ga: GoogleAnalytics
    private var tracker: Tracker

    init {
        // Dispatch hits every second in debug mode, otherwise every 120 seconds + Enable Anonymize IP.
        ga = GoogleAnalytics.getInstance(context).apply {
            setAppOptOut(false)
            setLocalDispatchPeriod(if (debug) 1 else 120)
        }
        // Anonymize IP and advertising ID collection are always turned on for this tracker,
        // whatever the debug flag is.
        tracker = ga.newTracker(account).apply {
            setAnonymizeIp(true)
            enableAdvertisingIdCollection(true)
        }
    }

    /**
     * This can be called at any time after construction and changes only the dispatch interval: 1
     * second in debug mode, 120 seconds otherwise.
     */
    override fun setDebug(debug: Boolean) {
        ga.setLocalDispatchPeriod(if (debug) 1 else 120)
    }

    override fun screenView(screenName: String, customDimensions: Map<Int, String>?) {
        tracker.setScreenName(screenName)
        val hit = HitBuilders.ScreenViewBuilder()
        // Set custom dimensions
        customDimensions?.entries?.forEach {
            hit.setCustomDimension(it.key, it.value)
        }
        tracker.send(hit.build())
        // The screen name is cleared after sending so it does not carry over to later hits from
        // this tracker, such as events.
        tracker.setScreenName(null)
    }

    override fun event(category: String,
                       action: String,
                       label: String?,
                       customDimensions: Map<Int, String>?,
                       customMetrics: Map<Int, Float>?,
                       screenName: String?) {

        val hit = HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
        // Set custom dimensions
        customDimensions?.entries?.forEach {
            hit.setCustomDimension(it.key, it.value)
        }
        // Set custom metrics
        customMetrics?.entries?.forEach {
            hit.setCustomMetric(it.key, it.value)
        }
        // Set the screen name on the hit itself
        hit.set("&cd", screenName)
        tracker.send(hit.build())
    }

    override fun destroy() {
        // Flush any queued hits.
        ga.dispatchLocalHits()
        // Stop tracking.
        ga.setAppOptOut(true)
    }

}
