package de.jalrovik.easytracking

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GoogleApiAvailabilityLight

/**
 * Implementation of the [AdvertisingIdProvider] interface.
 *
 * This class provides the advertising ID by either fetching it from the Google Play services
 * or by reading it from the system settings.
 */
internal class AdvertisingIdProviderImpl(
    private val context: Context,
    private val onError: (Throwable) -> Unit
) : AdvertisingIdProvider {

    /**
     * Returns the advertising ID of the device.
     *
     * This method first checks if the Google Play services are available.
     * If yes, it gets the advertising ID using the [AdvertisingIdClient].
     * Otherwise, it gets the advertising ID from the system settings.
     *
     * @return The advertising ID of the device.
     */
    @SuppressLint("HardwareIds")
    override fun get(): String? {
        // The Play services path is used only when the availability check returns 0 (success). Any
        // other result falls back to system settings.
        return if (isGooglePlayServiceAvailable()) {
            advertisingIdFromPlayService()
        } else {
            advertisingIdFromSecure()
        }
    }

    /**
     * Get the advertising ID from Google Play services.
     * Any error is passed to [onError] and `null` is returned.
     *
     * @return The advertising ID from Google Play services.
     */
    private fun advertisingIdFromPlayService(): String? = try {
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        when {
            // No info and limited ad tracking both yield null instead of an id.
            adInfo == null -> null
            adInfo.isLimitAdTrackingEnabled -> null
            else -> adInfo.id
        }
    } catch (err: Throwable) {
        // Any Throwable is reported and turned into null, so get() does not throw from this path.
        onError(err)
        null
    }

    /**
     * Reads the advertising ID from the secure system settings.
     * @return The advertising ID as [String], or `null` for child profiles or limited ad tracking
     */
    private fun advertisingIdFromSecure(): String? = context.contentResolver.let { cr ->
        val id = Settings.Secure.getString(cr, "advertising_id")
        when {
            id == null -> null
            id == CHILD_PROFILE_ADVERTISING_ID -> null
            // A missing limit_ad_tracking setting defaults to 0, which means not limited. Any
            // non-zero value suppresses the id.
            Settings.Secure.getInt(cr, "limit_ad_tracking", 0) != 0 -> null
            else -> id
        }
    }

    /**
     * Check whether Google Play services are available.
     *
     * @return `true` if Google Play services are available, `false` otherwise.
     */
    private fun isGooglePlayServiceAvailable(): Boolean =
        GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0
}
