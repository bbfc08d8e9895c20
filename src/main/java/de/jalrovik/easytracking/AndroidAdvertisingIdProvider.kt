/*
 * Returns the device's advertising identifier, preferring Google Play services and falling back to
 * the Settings.Secure store when Play services is not reported as available. Both paths return
 * null when the user has limited ad tracking or no identifier can be read, so callers only need a
 * null check. Apart from the context it is given, the class keeps no state, and each call queries
 * the device again.
 */
package de.jalrovik.easytracking

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException

import java.io.IOException

class AndroidAdvertisingIdProvider(val context: Context) {
    /** Retrieves the advertising ID (IDFA) or advertising identifier (AAID) from the device
     * if available and user ad tracking isn't disabled.
     *
     *  @return advertising identifier or null if device doesn't support any
     */
    fun getAdvertisingId(): String? {
        return if (isGooglePlayServiceAvailable()) {
            advertisingIdFromPlayService()
        } else {
            advertisingIdFromSecure()
        }
    }

    private fun advertisingIdFromPlayService(): String? {
        return try {
            // The checked exceptions caught below are mapped to null, while any other exception
            // thrown here reaches the caller.
            val adInfo : AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context) ?: return null
            // An existing identifier is still withheld once the user has opted out of ad
            // personalisation.
            if (adInfo.isLimitAdTrackingEnabled) return null
            adInfo.id // might also be null
        } catch (e: IOException) {
            null
        } catch (e: GooglePlayServicesNotAvailableException) {
            null
        } catch (e: GooglePlayServicesRepairableException) {
            null
        }
    }

    private fun advertisingIdFromSecure(): String? {
        val resolver = context.contentResolver
        // This yields null when the key is absent, in which case the let block is skipped and the
        // method returns null.
        val id = Settings.Secure.getString(resolver, "advertising_id")
        // The returns inside this lambda are non-local and exit advertisingIdFromSecure itself,
        // not only the let block.
        return id?.let { adId ->
            if (adId == "00000000-0000-0000-0000-000000000000") return null
            if (isLimitAdTrackingEnabled(resolver)) return null
            adId
        }
    }

    private fun isLimitAdTrackingEnabled(resolver: ContentResolver): Boolean {
        // The default of 0 treats a missing setting as tracking allowed, and any nonzero value
        // counts as limited.
        val value = Settings.Secure.getInt(resolver, "limit_ad_tracking", 0)
        return value != 0
    }

    private fun isGooglePlayServiceAvailable(): Boolean {
        // Any status other than SUCCESS, such as missing or outdated Play services, sends lookups
        // to the secure-settings path.
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }
}
