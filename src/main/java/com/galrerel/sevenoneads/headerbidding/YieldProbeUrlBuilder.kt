/*
 * Builds the https URL for one ad slot's yieldprobe request. createUrl gathers the connection
 * type, phone or tablet type, advertising id, consent string and optional location from the SDK
 * controllers into a YieldProbeUrlConfig. buildUrl then turns that config into
 * ad.yieldlab.net/yp/<adSlotId> plus query parameters. buildUrl reads the consent controller again
 * to decide whether the advertising id and location may be sent.
 */
package com.galrerel.sevenoneads.headerbidding

import android.content.Context
import android.net.Uri
import com.galrerel.sevenoneads.R
import com.galrerel.sevenoneads.utils.Connectivity
import com.galrerel.sevenoneads.utils.Logger
import kotlin.reflect.jvm.jvmName

/** YieldProbeUrlBuilder represents the helper to build yieldprobe url */
object YieldProbeUrlBuilder {

    private val TAG = YieldProbeUrlBuilder::class.jvmName

    val SCHEME = "https"
    val AUTHORITY = "ad.yieldlab.net"
    val PATH = "yp"

    val PVID = "1"
    val JSON = "true"

    val KEY_YP_JSON = "json"
    val KEY_YP_PVID = "pvid"
    val KEY_YP_CACHEBUSTER = "ts"
    val KEY_YP_LAT = "lat"
    val KEY_YP_LONG = "long"
    val KEY_YP_ADVERTISING_ID = "yl_rtb_ifa"
    val KEY_YP_DEVICETYPE = "yl_rtb_devicetype"
    val KEY_YP_CONNECTIONTYPE = "yl_rtb_connectiontype"
    val KEY_YP_CONSENT = "consent"

    val TYPE_PHONE = 4
    val TYPE_TABLET = 5

    // Helper: create the full yp url
    fun createUrl(context: Context, adSlotId: String) : String {

        val connectionType = Connectivity.getConnectionType(context)

        val deviceType = readDeviceType(context)

        val advertisingId = HeaderBiddingSdk.targetingController.advertisingId

        val consentString = HeaderBiddingSdk.consentController.consentString

        // When the controller has no location, the coordinates stay 0.0/0.0 and the flag stays
        // false, so buildUrl can tell missing data from a real position.
        var hasLocationData = false
        var latitude = 0.0
        var longitude = 0.0

        HeaderBiddingSdk.targetingController.location?.run {
            hasLocationData = true
            latitude = this.latitude
            longitude = this.longitude
        }

        val config = YieldProbeUrlConfig(
                adSlotId,
                deviceType,
                connectionType,
                advertisingId,
                latitude,
                longitude,
                hasLocationData,
                consentString
        )

        return buildUrl(config)
    }

    fun buildUrl(config: YieldProbeUrlConfig) : String {
        val builder = Uri.Builder().apply {
            scheme(SCHEME)
            authority(AUTHORITY)
            appendPath(PATH)
            appendPath(config.adSlotId)
            appendQueryParameter(KEY_YP_PVID, PVID)
            appendQueryParameter(KEY_YP_JSON, JSON)
            // Uses the current time in milliseconds, so repeated requests for the same slot get
            // different URLs.
            appendQueryParameter(KEY_YP_CACHEBUSTER, System.currentTimeMillis().toString())
            appendQueryParameter(KEY_YP_DEVICETYPE, config.deviceType.toString())
            appendQueryParameter(KEY_YP_CONNECTIONTYPE, config.connectionType.toString())

            // The id is appended only when consent allows it and the id is not the string "0".
            if (HeaderBiddingSdk.consentController.allowAdvertisingId && config.advertisingId != "0")
                appendQueryParameter(KEY_YP_ADVERTISING_ID, config.advertisingId)

            // Both coordinates are appended together or not at all; without location-tracking
            // consent, even a real location is left out.
            if (config.hasLocationData && HeaderBiddingSdk.consentController.allowLocationTracking) {
                appendQueryParameter(KEY_YP_LAT, config.latitude.toString())
                appendQueryParameter(KEY_YP_LONG, config.longitude.toString())
            }

            config.consentString?.run { appendQueryParameter(KEY_YP_CONSENT, this) }
        }

        return builder.build().toString()
    }

    fun readDeviceType(context: Context): Int {
        // Comes from the som_isTablet boolean resource: 5 when it is true, 4 otherwise.
        val deviceType = if (context.resources.getBoolean(R.bool.som_isTablet)) TYPE_TABLET else TYPE_PHONE

        Logger.debug(TAG, "deviceType: $deviceType")
        return deviceType
    }
}
