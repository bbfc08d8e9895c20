/*
 * Central holder for the SDK's endpoint URLs, storage and request parameter keys, and device and
 * app details. The const values are inlined where used and never trigger the object's
 * initialization. The first access to any other member runs init, which reads SevenOneAds.context,
 * so that context must be set before then. The var members are public and mutable, so any code can
 * overwrite the values init computed.
 */
package com.galrerel.sevenoneads.utils

import android.os.Build
import com.galrerel.sevenoneads.R
import com.galrerel.sevenoneads.controllers.SevenOneAds
import java.util.LinkedHashMap

object GlobalSettings {

    internal const val SOMQUERY_CONSENT_DECODE_URL = "https://somquery.adtech.example/consent/inapp"
    internal const val MANDATE_MAPPING_URL = "https://ad.adcdn.example/global_js/AppConfig/AppSdk/mandate-mapping-duff.json"
    internal const val CERBERUS_URL: String = "https://cerberus.adtech.example/in-app/sdk"

    internal const val criteoPublisherId = "YOUR_CRITEO_PUBLISHER_ID"
    internal const val CONFIG_STORAGE_KEY: String = "configfile"
    internal const val OVERLAY_FC_LAST_SHOWN_TIME_KEY: String = "overlayLastTimeShown"
    internal const val BEHAVIOURAL_TARGETING_STORAGE_KEY: String = "behaviouralTargetingPredictions"
    internal const val CURRENCY_RATE_KEY: String = "currencyRateKey"

    internal const val DEFAULT_CONFIG_VALUE_KEY: String = "default"

    internal const val CONSENT_STRING_V2 : String = "IABTCF_TCString"
    internal const val ALLOW_UNCERTIFIED_VENDORS_KEY: String = "allowUncertifiedVendors"
    internal const val BEHAVIOURAL_TARGETING_UUID_KEY: String = "uuid"
    internal const val PPID_KEY: String = "ppid"
    internal const val PPID_FALLBACK: String = ""
    internal const val ADVERTISING_ID_KEY: String = "uuid"
    /**
     * Returned by DeviceAdSettings when no advertising ID may be used.
     */
    internal const val ADVERTISING_ID_FALLBACK: String = "0"
    internal const val LAT_KEY: String = "lat"
    internal const val LONG_KEY: String = "long"
    internal const val XX_KEY: String = "xx"
    internal const val COUNTRY_CODE_KEY : String = "countryCode"

    internal const val BEHAVIOURAL_TARGETING_GDPR_CONSENT_KEY: String = "gdpr_consent"
    internal const val BEHAVIOURAL_TARGETING_MANDATOR_ID_KEY: String = "mandator_id"
    internal const val BEHAVIOURAL_TARGETING_NUGGAD_SITE_ID_KEY: String = "nuggad_site_id"
    internal const val BEHAVIOURAL_TARGETING_OPERATING_SYSTEM_KEY: String = "operating_system"
    internal const val OPTOUT_KEY: String = "optout"
    internal const val NPA_KEY: String = "npa"

    var PLATFORM : String = "android"
    /**
     * These vars have no initializer, which compiles only because init assigns each of them.
     */
    var MANDATE : String
    var DEVICE : String
    var DEVICE_TYPE: String
    var OS_VERSION: String
    var CLIENT_VERSION : String
    var SDK_VERSION : String
    var COUNTRY_CODE : String


    // InStream specific settings
    internal const val INSTREAM_POS_KEY : String = "pos"
    internal const val INSTREAM_OS_KEY: String = "os"
    internal const val INSTREAM_DEVICE_KEY : String = "device"
    internal const val INSTREAM_PPID_KEY: String = "ppid"
    internal const val INSTREAM_CORRELATOR_KEY: String = "correlator"
    internal const val INSTREAM_UNCERTIFIED_VENDORS_OPTOUT_FLAG_KEY: String = "uncertified_vendors"
    internal const val INSTREAM_ADVERTISING_ID_KEY : String = "idfa"
    internal const val INSTREAM_DEBUG_KEY : String = "debug"
    internal const val INSTREAM_NPA_KEY : String = "npa"
    internal const val INSTREAM_GDPR_CONSENT_KEY : String = "gdpr_consent"
    internal const val INSTREAM_FORMAT_KEY : String = "format"
    internal const val INSTREAM_DEFAULT_FORMAT : String = "other"
    internal const val INSTREAM_TARGETING_KEY : String = "targeting"
    internal const val INSTREAM_ASSET_ID_KEY : String = "assetid"
    internal const val INSTREAM_IS_LONG_CONTENT_KEY : String = "longplay"
    internal const val INSTREAM_PODS_KEY : String = "pods"
    internal const val INSTREAM_MID_KEY : String = "mandateid"
    internal const val ALLOW_LOCATION_TRACKING_KEY: String = "locationTrackingAllowed"

    init {
        MANDATE = SevenOneAds.context.packageName

        DEVICE = Build.MODEL ?: "unknown"

        // A true som_isTablet boolean resource gives "tablet", anything else gives "phone".
        DEVICE_TYPE = if ( SevenOneAds.context.resources.getBoolean(R.bool.som_isTablet) ) "tablet" else "phone"
        // The API level as text, so an API 33 device yields "33".
        OS_VERSION = Build.VERSION.SDK_INT.toString()
        // Reads the versionName of the app's own package; a null versionName becomes "unknown".
        CLIENT_VERSION = SevenOneAds.context.packageManager.getPackageInfo(SevenOneAds.context.packageName, 0).versionName ?: "unknown"
        // Both are set to constants, not read from the device or locale, and keep these values
        // until code reassigns them.
        SDK_VERSION = "0.10.5"
        COUNTRY_CODE = "DE"
    }

    /**
     * Starts empty; LinkedHashMap keeps entries in insertion order, and the map is shared and
     * mutable with no synchronization here.
     */
    val BEHAVIOURAL_TARGETING_FALLBACK: MutableMap<String, String> = LinkedHashMap()

    /**
     * Default rate, used until code assigns another value.
     */
    var eurToUsdRate : Float = 1.1125F
}
