/*
 * Collects query-parameter names and fixed values for ad, tracking and tagging requests. Each enum
 * entry carries its wire string in value, so callers send value rather than the Kotlin name.
 */
package com.velrolia.sdk_core.internal.constants

internal object AdRequestConstants {
    internal enum class KEY(val value: String) {
        BANNER("banner"),
        /**
         * CONTENT_UNIT shares the wire name sid with TRACKING.TRACKING_SPOT_ID.
         */
        CONTENT_UNIT("sid"),
        CONTENT_TYPE("wpt"),
        /**
         * Has the same shape getProfile builds: getProfile("_sdk_adtype") gives this exact string.
         */
        AD_TYPES("prf[_sdk_adtype]"),
        AD_RENDERER("prf[_sdk_customnative_adrenderer]"),
        KEYWORD("kw"),
        WINDOW("wi"),
        OPT_OUT_OPTION("optout"),
        GDPR_CONSENT("gdpr_consent"),
        GDPR_OPTION("gdpr"),
        GDPR_PD_OPTION("gdpr_pd"),
        EXTERNAL_UID("external_uid"),
        UID_STABLE("uid_stable"),
        SHB("shb"),
        KID("kid"),
        BID("bid"),
        DSA_REQUIRED("dsarequired"),
        DSA_PUB_RENDER("dsapubrender"),
        DSA_DATA_TO_PUBS("dsadatatopubs");
    }

    internal enum class TRACKING(val value: String) {
        TRACK("track"),
        LANDING_PAGE_ID("tid"),
        TRACKING_SPOT_ID("sid"),
        TYPE("type"),
        ORDER_ID("orderid"),
        ITEM_NUMBER("itemno"),
        DESCRIPTION("descr"),
        QUANTITY("quantity"),
        PRICE("price"),
        TOTAL("total");
    }

    internal enum class GENERAL(val value: String) {
        SCHEME_HTTPS("https"),
        CONTENT_TYPE("X"),
        TAGGING("tagging"),
        NETWORK("network"),
        IMAGE("image"),
        ONE("1"),
        ZERO("0");
    }

    /**
     * Builds bracketed keys: getUserIds("email") gives userid[email], and getTag and getProfile do
     * the same with tag and prf.
     */
    fun getUserIds(key: String): String = "userid[$key]"
    fun getTag(key: String): String = "tag[$key]"
    fun getProfile(key: String): String = "prf[$key]"
}
