@file:JvmName("TrackerFactoryKt")

package de.jalrovik.easytracking

import android.content.Context

/**
 * ID to class mapping for default trackers.
 */
val easyTrackerIdentifierToClassName = mapOf(
        "googleAnalytics" to "de.jalrovik.easytracking.googleanalytics.GoogleAnalyticsTracker",
        "ivw" to "de.jalrovik.easytracking.daltalix.IVWTracker",
        "oewa" to "de.jalrovik.easytracking.daltalix.OewaTracker",
        "mixpanel" to "de.jalrovik.easytracking.mixpanel.MixpanelTracker",
        "nielsen" to "de.jalrovik.easytracking.nielsen.NielsenTracker",
        "nurago" to "de.jalrovik.easytracking.nurago.NuragoTracker")

/**
 * Creates a Tracker by its [identifier].
 *
 * An [SDKLessTracker] is returned if no tracker is known by the passed [identifier].
 */
fun createEasyTracker(identifier: String, context: Context): EasyTrackerInterface {
    // Unknown identifiers get a tracker that ignores commands, never an error.
    val className = easyTrackerIdentifierToClassName[identifier] ?: return SDKLessTracker(identifier)
    // Throws ClassNotFoundException if the mapped class is not on the classpath, and
    // NoSuchMethodException if it lacks a single-Context constructor.
    return Class.forName(className)
            .getConstructor(Context::class.java)
            .newInstance(context.applicationContext) as EasyTrackerInterface
}
