/*
 * Returns the device's Google Play services advertising ID, or ADVERTISING_ID_FALLBACK when the
 * user has limited ad tracking or the lookup throws.
 */
package com.galrerel.sevenoneads.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.galrerel.sevenoneads.utils.GlobalSettings.ADVERTISING_ID_FALLBACK
import interfaces.DeviceAdSettingsInterface
import kotlin.reflect.jvm.jvmName

internal class DeviceAdSettings(private val context: Context) : DeviceAdSettingsInterface {

    private val TAG = DeviceAdSettings::class.jvmName

    override fun getAdvertisingId(): String {
        return try
        {
            // getAdvertisingIdInfo blocks on a service call and throws if run on the main thread;
            // that case and missing Play services both end in the catch below.
            val idInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            Logger.debug(TAG, "Advertising ID read from device: ${idInfo.id} and isLimitAdTrackingEnabled: ${idInfo.isLimitAdTrackingEnabled}")

            if (idInfo.isLimitAdTrackingEnabled) ADVERTISING_ID_FALLBACK
            else idInfo.id

        }
        catch (e: Exception) {
            Logger.error(TAG, "Failed to get Advertising ID Client info! Error message: " + e.message)
            ADVERTISING_ID_FALLBACK
        }

    }
}
