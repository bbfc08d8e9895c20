/*
 * Reads device and app metadata from Android Build constants, the package manager and display
 * resources into a new DeviceModel on every get call. Two private extension properties classify
 * the device type and map the installer package to a store name.
 */
package de.jalrovik.easytracking.client

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import de.jalrovik.easytracking.DeviceModel

class EasyTrackerDeviceProviderImpl(private val context: Context) : EasyTrackerDeviceProvider {

    override fun get(): DeviceModel {
        val appVersionPair = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            Pair(packageInfo.versionName, packageInfo.versionCode.toString())
        } catch (t: Throwable) {
            Pair(null, null)
        }
        val displayMetrics = context.resources.displayMetrics
        return DeviceModel(
            deviceType = context.deviceType,
            manufacturer = Build.MANUFACTURER,
            osVersion = Build.VERSION.RELEASE,
            osName = "Android",
            deviceInstallerStore = context.installerName,
            modelIdentifier = Build.MODEL,
            displayHeight = displayMetrics.heightPixels,
            displayWidth = displayMetrics.widthPixels,
            versionString = appVersionPair.first,
            buildNumber = appVersionPair.second
        )
    }

    private val Context.deviceType: String
        get() {
            // Checks run in order (model prefix, then TV UI mode, then screen size), so the first
            // match wins.
            if(Build.MODEL.startsWith("AFT")) {
                return "set-top-box"
            }

            if ((resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
                return "tv"
            }
            val metrics = resources.displayMetrics
            // Despite the names, these are dp values. For example, 1200x1920 px at density 2.0
            // gives 600x960 dp, which counts as a tablet.
            val widthDpi = metrics.widthPixels / metrics.density
            val heightDpi = metrics.heightPixels / metrics.density
            val size = resources.configuration.smallestScreenWidthDp
            if (size >= 600 || (widthDpi >= 600 && heightDpi >= 600)) {
                return "tablet"
            }
            return "phone"

        }

    private val Context.installerName
        get() = packageManager.getInstallerPackageName(packageName)?.run {
            // Substring checks run in order, so the first matching vendor wins. Unmatched or
            // absent installer names yield null.
            when {
                contains("huawei") -> "huawei"
                contains("samsung") -> "samsung"
                contains("amazon") -> "amazon"
                contains("com.android.vending") -> "google"
                else -> null
            }
        }
}
