package com.velrolia.sdk_core.mraid.entities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.provider.CalendarContract

/**
 * A sealed class representing various features supported by the MRAID (Mobile Rich-media Ad Interface Definitions) specification.
 */
sealed class MRAIDFeature {
    /**
     * Represents the ability to embed and control video content within an ad.
     */
    data object InlineVideo : MRAIDFeature()

    /**
     * Represents access to the device's geolocation data within an ad.
     */
    data object Location : MRAIDFeature()

    /**
     * Represents the capability to initiate phone calls from within an ad.
     */
    data object Tel : MRAIDFeature()

    /**
     * Represents the ability to interact with the device's calendar within an ad.
     */
    data object Calendar : MRAIDFeature()

    /**
     * Features are listed by hand, not found by reflection. A new subclass must be added here, or
     * the default feature list in MRAIDStateContainerImpl never checks or reports it. The order
     * here is the order that list keeps.
     */
    companion object {
        /**
         * All MRAID features, useful for iterating over every possible feature.
         */
        val sealedSubclasses: Array<MRAIDFeature> = arrayOf(Tel, Calendar, InlineVideo, Location)
    }

    /**
     * Returns the JavaScript representation of the feature as defined by the MRAID specification.
     */
    internal val js get() = when (this) {
        is Tel -> "tel"
        is Calendar -> "calendar"
        is InlineVideo -> "inlineVideo"
        is Location -> "location"
    }

    /**
     * Determines if the feature is supported on the current device, considering both native Android capabilities
     * and any necessary manifest permissions.
     *
     * @param context The application's context.
     * @return `true` if the feature is supported, `false` otherwise.
     */
    @SuppressLint("QueryPermissionsNeeded")
    internal fun isSupported(context: Context): Boolean {
        // Inline video needs no permission or hardware, so it is always reported as supported.
        return when (this) {
            is InlineVideo -> true
            is Tel -> context.checkSupport(Manifest.permission.CALL_PHONE)
            is Calendar -> {
                // Support means at least one activity can handle inserting a calendar event. No
                // calendar permission is checked. On Android 11 and later, the result also depends
                // on which packages are visible to the app.
                val intent = Intent().apply {
                    action = Intent.ACTION_INSERT
                    data = CalendarContract.Events.CONTENT_URI
                }
                val activities: List<ResolveInfo> = context.packageManager.queryIntentActivities(intent, 0)
                activities.isNotEmpty()
            }
            is Location -> {
                // Either location permission is enough, but GPS hardware is also required. A
                // device with only network location reports no location support.
                val coarseLocation = context.checkSupport(Manifest.permission.ACCESS_COARSE_LOCATION)
                val fineLocation = context.checkSupport(Manifest.permission.ACCESS_FINE_LOCATION)
                val hasGPS = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)

                (coarseLocation || fineLocation) && hasGPS
            }
        }
    }
}

/**
 * Checks if the given permission is granted to the app.
 *
 * @param permission The Android permission to be checked.
 * @return `true` if the permission is granted, `false` otherwise.
 */
private fun Context.checkSupport(permission: String) =
    checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
