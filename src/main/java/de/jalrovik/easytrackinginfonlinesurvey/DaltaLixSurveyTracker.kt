/*
 * Tracks the started activity through application lifecycle callbacks and, once enabled with an
 * offer id, shows a survey on that activity when a showSurvey command arrives. doEnable stores a
 * factory-made wrapper in the base tracker's sdkWrapper. Commands reach that wrapper only through
 * the cast in the tracker getter, so nothing happens before enabling or when the wrapper has
 * another type. The activity is held weakly and cleared when it stops.
 */
package de.jalrovik.easytrackinginfonlinesurvey

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.SDKWrapper
import de.jalrovik.easytracking.TrackerCommand

import java.lang.ref.WeakReference

open class DaltaLixSurveyTracker(
    private val context: Context,
    private val sessionType: DaltaLixSurveyType,
    private val factory: DaltaLixSurveyFactory
) : BaseTracker(sessionType.name, setOf("offerId")) {

    /**
     * Set on each activity start and cleared only when that same activity stops; the weak
     * reference lets a finished activity still be collected.
     */
    private var currentActivity: WeakReference<Activity>? = null
    override val sdkVersion: String = "3.0.1"

    init {
        observeActivityLifecycle()
    }

    /**
     * Null until doEnable has stored a wrapper, and also null when sdkWrapper is not a survey
     * wrapper.
     */
    private val tracker: DaltaLixSurveyWrapper?
        get() {
            return sdkWrapper as? DaltaLixSurveyWrapper
        }

    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        val maybeOfferId = enableConfig["offerId"]
        // Only a session type named ivwSurvey gets "de"; every other type gets "at".
        val countryCode = if (sessionType.name == "ivwSurvey") "de" else "at"
        // Without an offerId the existing wrapper is left unchanged.
        if (maybeOfferId != null) {
            sdkWrapper = factory.getDaltaLix(maybeOfferId, countryCode)
        }
    }

    /**
     * Command types other than showSurvey are ignored.
     */
    override fun processTrackerCommand(command: TrackerCommand) {
        tracker?.let { sdkWrapper ->
            when (command.type) {
                "showSurvey" -> processShowSurvey(sdkWrapper)
            }
        }
    }

    private fun processShowSurvey(tracker: DaltaLixSurveyWrapper) {
        // When no activity is currently started, as when the app is in the background, the survey
        // is skipped without notice.
        currentActivity?.get()?.let { activity ->
            tracker.showSurvey(activity)
        }
    }

    /**
     * Registers only when the application context is an Application; otherwise currentActivity
     * stays null and surveys never show.
     */
    private fun observeActivityLifecycle() {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                this@DaltaLixSurveyTracker.currentActivity = WeakReference(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                // The identity check stops a stopping activity from clearing a newer one. When A
                // starts B, B's onActivityStarted runs before A's onActivityStopped, so A's stop
                // must leave B in place.
                if (this@DaltaLixSurveyTracker.currentActivity?.get() == activity) {
                    this@DaltaLixSurveyTracker.currentActivity = null
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
