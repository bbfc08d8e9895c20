/*
 * Holds SDK-wide fixed values: the version string, the default ad request timeout, server hosts,
 * cache settings and the ad type names.
 */
package com.velrolia.sdk_core.internal.constants

object Constants {
    const val SDK_VERSION = "4.3.0"
    const val DEFAULT_AD_REQUEST_TIMEOUT = 10000
    const val INITIAL_URL_FOR_GETTING_COOKIES = "https://adsdk.adserver.example/1/i?raw=1%27"
    const val DEFAULT_CACHE_SIZE = 10L
    const val DEFAULT_CACHE_PATH = "/ad_cache"
    const val BASE_URL = "adsdk.adserver.example"
    const val TAG_BASE_URL = "ad1.adserver.example"

    // adtype
    const val NATIVE_IMG = "nativeimg"
    const val CUSTOMNATIVE = "customnative"
    const val INTERSTITIAL = "interstitial"

    /**
     * Lists the three ad type names in declaration order.
     */
    val AD_TYPES_LIST = listOf(NATIVE_IMG, CUSTOMNATIVE, INTERSTITIAL)
}
