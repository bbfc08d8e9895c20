/*
 * Reads the app's display label and version name from the package manager on first access, and
 * caches each result for later reads. Either value is null when the package lookup throws
 * NameNotFoundException.
 */
package de.renmezo.oasisplayer.config.model

import android.content.Context
import android.content.pm.PackageManager

class RuntimeConfiguration(context: Context) {

    /**
     * Fetches the application info for its own package name, then asks the package manager for
     * that app's label.
     */
    val appName : String? by lazy {
        try {
            val packageManager = context.packageManager
            packageManager.getApplicationLabel(
                packageManager.getApplicationInfo(
                    context.applicationInfo.packageName,
                    0
                )
            ) as String
        } catch (exception: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Android allows versionName to be unset, so this can be null even when the lookup succeeds.
     */
    val appVersion : String? by lazy {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (exception: PackageManager.NameNotFoundException) {
            null
        }

    }
}
