package com.velrolia.sdk_core.internal.network

import android.net.Uri
import com.velrolia.sdk_core.TagRequest
import com.velrolia.sdk_core.internal.constants.AdRequestConstants
import com.velrolia.sdk_core.internal.constants.Constants
import com.velrolia.sdk_core.internal.entities.AdRequestGlobalParameters
import com.velrolia.sdk_core.internal.entities.AdvertisementParameters
import com.velrolia.sdk_core.internal.entities.TrackRequest
import com.velrolia.sdk_core.internal.entities.TrackingGlobalParameters
import com.velrolia.sdk_core.internal.entities.UserId
import com.velrolia.sdk_core.internal.extensions.appendQueryIfNotNull
import com.velrolia.sdk_core.internal.extensions.getOneOrZero

/**
 * Stateless builders for the ad request, tagging and tracking URLs. Each call starts its own
 * Uri.Builder, so nothing carries over between calls.
 */
internal object UrlBuilder {
    /** A system property that points ad requests at another host (host[:port]), such as a local ad server. */
    const val AD_HOST_PROPERTY = "velrolia.adHost"

    private fun getOneOrZero(value: Boolean?): String? = value.getOneOrZero()

    /**
     * Builds the ad request URL using the provided advertisement parameters.
     *
     * @param adParameters Advertisement asset parameters for the adRequest
     * @param networkId Network ID needed for URL
     * @param adRequestGlobalParameters: AdRequestGlobalParameters? = null Optional global ad request parameters
     * @return String containing the built ad request URL to be called
     */
    fun buildUrl(
        adParameters: AdvertisementParameters,
        networkId: String,
        adRequestGlobalParameters: AdRequestGlobalParameters? = null
    ): String {
        // Format AD_TYPES_LIST to a comma-separated string.
        val adTypesString = Constants.AD_TYPES_LIST.joinToString(separator = ",")
        // Drop the native image type from the ad renderer list.
        val adRendererString = adParameters.adTypes?.filterNot {
            // Only the exact lowercase entry is removed. A null adTypes gives a null string. If
            // every entry is removed, joinToString gives "", and the empty-check below drops the
            // renderer key in both cases.
            it == "nativeimg"
        }?.joinToString(separator = ",")

        // Build the main URI with the required network ID and content ID.
        val uriBuilder = Uri.Builder()
            .scheme(AdRequestConstants.GENERAL.SCHEME_HTTPS.value)
            .encodedAuthority(System.getProperty(AD_HOST_PROPERTY) ?: "adsdk.adhost.example")
            .appendPath(networkId)
            .appendPath(AdRequestConstants.KEY.BANNER.value)
            .appendQueryParameter(AdRequestConstants.KEY.CONTENT_UNIT.value, adParameters.contentId)

        // Append Server Side Header Bidding (SHB) parameters if specified in either adParameters or globalParameters.
        (adParameters.serverSideHeaderBidding
            ?: adRequestGlobalParameters?.isSHBEnabled)?.let { shb ->
            uriBuilder.appendQueryParameter(
                AdRequestConstants.KEY.SHB.value, getOneOrZero(shb)
            )
        }

        // Append content type.
        uriBuilder.appendQueryParameter(
            AdRequestConstants.KEY.CONTENT_TYPE.value, AdRequestConstants.GENERAL.CONTENT_TYPE.value
        )
        // Append ad types and ad renderer strings.
        uriBuilder.appendQueryParameter(
            AdRequestConstants.KEY.AD_TYPES.value,
            adTypesString
        )

        // Null and empty lists are treated alike, so the renderer key is left out rather than sent
        // empty.
        if (!adRendererString.isNullOrEmpty()) {
            uriBuilder.appendQueryParameter(
                AdRequestConstants.KEY.AD_RENDERER.value, adRendererString
            )
        }
        // Append the optional window parameter.

        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.WINDOW.value, query = adParameters.wi?.toString()
        )


        // Add profiles and keywords
        addProfiles(uriBuilder, adParameters.profiles)
        addKeywords(uriBuilder, adParameters.keywords)

        // The opt-out, GDPR and external UID entries are repeated in all three builders. Keep them
        // in step when adding or renaming a key.
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.OPT_OUT_OPTION.value,
            query = getOneOrZero(adRequestGlobalParameters?.isOptOutEnabled)
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.GDPR_CONSENT.value,
            query = adRequestGlobalParameters?.gdpr?.consent
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.GDPR_OPTION.value,
            query = getOneOrZero(adRequestGlobalParameters?.gdpr?.isRulesEnabled)
        )
        // gdprPd comes from the per-request parameters. The other GDPR values here come only from
        // the global parameters.
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.GDPR_PD_OPTION.value,
            query = getOneOrZero(adParameters.gdprPd)
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.EXTERNAL_UID.value,
            query = adRequestGlobalParameters?.externalUID?.uid
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.UID_STABLE.value,
            query = getOneOrZero(adRequestGlobalParameters?.externalUID?.isStable)
        )

        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.KID.value,
            query = adParameters.campaignId
        )

        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.BID.value,
            query = adParameters.bannerId
        )

        // User IDs are taken only from the global parameters. There is no per-request override.
        addUserIds(uriBuilder, adRequestGlobalParameters?.userIds)

        // A request-level DSA object replaces the global one as a whole, and fields are never
        // mixed from both. Either all three DSA keys are sent or none. The SHB flag above uses the
        // same request-over-global precedence.
        val dsa = (adParameters.dsa ?: adRequestGlobalParameters?.dsa)
        if (dsa != null) {
            uriBuilder.appendQueryParameter(
                AdRequestConstants.KEY.DSA_REQUIRED.value, dsa.required.id
            )
            uriBuilder.appendQueryParameter(
                AdRequestConstants.KEY.DSA_PUB_RENDER.value, dsa.pubRender.id
            )
            uriBuilder.appendQueryParameter(
                AdRequestConstants.KEY.DSA_DATA_TO_PUBS.value, dsa.dataToPubs.id
            )
        }

        // Query parameters keep the order they were appended in. Uri.Builder percent-encodes keys
        // and values.
        return uriBuilder.build().toString()
    }

    /**
     * Builds the tagging URL using the provided tag requests.
     *
     * @param networkId Network ID needed for URL
     * @param tagRequests List of [TagRequest] containing the tagging data
     * @param trackingGlobalParameters Optional [TrackingGlobalParameters] to include additional tracking parameters.
     * @return The built tagging URL as a string.
     */
    fun buildTagUrl(
        networkId: String,
        tagRequests: List<TagRequest>,
        trackingGlobalParameters: TrackingGlobalParameters? = null
    ): String {
        // Tagging and tracking use a different host from ad requests. Each tag becomes its own
        // parameter, keyed by getTag on "key.subKey". Two tags with the same key and subKey
        // produce two parameters; the later one does not overwrite the earlier.
        val uriBuilder = Uri.Builder().scheme(AdRequestConstants.GENERAL.SCHEME_HTTPS.value)
            .authority("ad1.adhost.example")
            .appendPath(AdRequestConstants.GENERAL.TAGGING.value)
            .appendQueryParameter(AdRequestConstants.GENERAL.NETWORK.value, networkId)

        // Append tagging parameters to the URI builder.
        tagRequests.forEach { tagRequest ->
            uriBuilder.appendQueryParameter(
                AdRequestConstants.getTag("${tagRequest.key}.${tagRequest.subKey}"), tagRequest.value
            )
        }

        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.OPT_OUT_OPTION.value,
            query = getOneOrZero(trackingGlobalParameters?.isOptOutEnabled)
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.GDPR_CONSENT.value,
            query = trackingGlobalParameters?.gdpr?.consent
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.GDPR_OPTION.value,
            query = getOneOrZero(trackingGlobalParameters?.gdpr?.isRulesEnabled)
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.EXTERNAL_UID.value,
            query = trackingGlobalParameters?.externalUID?.uid
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.UID_STABLE.value,
            query = getOneOrZero(trackingGlobalParameters?.externalUID?.isStable)
        )

        addUserIds(uriBuilder, trackingGlobalParameters?.userIds)

        // The replace runs over the whole encoded URL. Any parameter whose value is the literal
        // text null is therefore sent as a bare key.
        val urlString = uriBuilder.build().toString()

        // Strip "=null" from the query so null values are sent without a value.
        return urlString.replace(Regex("=null(?=&|$)"), "")
    }

    /**
     * Builds the tracking URL using the provided tracking request.
     *
     * @param trackRequest Tracking request data, consisting of [TrackRequest]
     * @param trackingGlobalParameters Optional [TrackingGlobalParameters] to include additional tracking parameters.
     * @return The built tracking URL as a string.
     */
    fun buildTrackUrl(
        trackRequest: TrackRequest, trackingGlobalParameters: TrackingGlobalParameters? = null
    ): String {
        // Landing page ID, tracking spot ID and the image type are always sent. The fields below
        // are added only when they are non-null.
        val uriBuilder = Uri.Builder()
            .scheme(AdRequestConstants.GENERAL.SCHEME_HTTPS.value)
            .authority("ad1.adhost.example")
            .appendPath(AdRequestConstants.TRACKING.TRACK.value)
            .appendQueryParameter(
                AdRequestConstants.TRACKING.LANDING_PAGE_ID.value,
                trackRequest.landingPageId.toString()
            )
            .appendQueryParameter(
                AdRequestConstants.TRACKING.TRACKING_SPOT_ID.value,
                trackRequest.trackingSpotId.toString()
            )
            .appendQueryParameter(
                AdRequestConstants.TRACKING.TYPE.value, AdRequestConstants.GENERAL.IMAGE.value
            )

        // Append optional tracking parameters if they are not null.
        if (trackRequest.orderId != null) uriBuilder.appendQueryParameter(
            AdRequestConstants.TRACKING.ORDER_ID.value,
            trackRequest.orderId
        )

        if (trackRequest.itemNumber != null) uriBuilder.appendQueryParameter(
            AdRequestConstants.TRACKING.ITEM_NUMBER.value,
            trackRequest.itemNumber
        )

        if (trackRequest.description != null) uriBuilder.appendQueryParameter(
            AdRequestConstants.TRACKING.DESCRIPTION.value,
            trackRequest.description
        )

        // Numeric fields are sent in their Kotlin toString form, without locale formatting or
        // rounding.
        if (trackRequest.quantity != null) uriBuilder.appendQueryParameter(
            AdRequestConstants.TRACKING.QUANTITY.value,
            trackRequest.quantity.toString()
        )

        if (trackRequest.price != null) uriBuilder.appendQueryParameter(
            AdRequestConstants.TRACKING.PRICE.value,
            trackRequest.price.toString()
        )

        if (trackRequest.total != null) uriBuilder.appendQueryParameter(
            AdRequestConstants.TRACKING.TOTAL.value,
            trackRequest.total.toString()
        )

        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.OPT_OUT_OPTION.value,
            query = getOneOrZero(trackingGlobalParameters?.isOptOutEnabled)
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.GDPR_CONSENT.value,
            query = trackingGlobalParameters?.gdpr?.consent
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.GDPR_OPTION.value,
            query = getOneOrZero(trackingGlobalParameters?.gdpr?.isRulesEnabled)
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.EXTERNAL_UID.value,
            query = trackingGlobalParameters?.externalUID?.uid
        )
        uriBuilder.appendQueryIfNotNull(
            key = AdRequestConstants.KEY.UID_STABLE.value,
            query = getOneOrZero(trackingGlobalParameters?.externalUID?.isStable)
        )

        addUserIds(uriBuilder, trackingGlobalParameters?.userIds)

        // As in the tag URL, this replace covers the whole string, including values from the
        // request fields above.
        val urlString = uriBuilder.build().toString()

        // Strip "=null" from the query so null values are sent without a value.
        return urlString.replace(Regex("=null(?=&|$)"), "")
    }

    /**
     * Adds profiles to the URI builder.
     *
     * @param uriBuilder Builder constructing the final URL
     * @param profiles Map of key-value pairs that will be entered into the ad request as a profile
     */
    private fun addProfiles(
        uriBuilder: Uri.Builder, profiles: Map<String, String>
    ): Uri.Builder {
        if (profiles.isNotEmpty()) {
            // Iteration order of the map decides the order of the profile parameters. Each key is
            // passed through getProfile before it is appended.
            profiles.forEach { (key, value) ->
                uriBuilder.appendQueryParameter(AdRequestConstants.getProfile(key), value)
            }
        }
        return uriBuilder
    }

    /**
     * Adds keywords to the URI builder.
     *
     * @param uriBuilder Builder constructing the final URL
     * @param keywords ListOf strings that will be entered into the ad request as key words for targeting
     */
    private fun addKeywords(
        uriBuilder: Uri.Builder, keywords: List<String>
    ): Uri.Builder {
        if (keywords.isNotEmpty()) {
            // Every keyword repeats the same query key. Duplicate keywords are sent as separate
            // parameters.
            keywords.forEach { keyword ->
                uriBuilder.appendQueryParameter(AdRequestConstants.KEY.KEYWORD.value, keyword)
            }
        }
        return uriBuilder
    }

    /**
     * Adds UserIds to the URI builder.
     *
     * @param uriBuilder Builder constructing the final URL
     * @param userIds ListOf UserId objects containing the type and value of a user id
     */
    private fun addUserIds(
        uriBuilder: Uri.Builder, userIds: List<UserId>?
    ): Uri.Builder {
        // A null list and an empty list both add nothing.
        if (!userIds.isNullOrEmpty()) {
            // Each ID's key comes from getUserIds on its type key. Two IDs of the same type
            // produce two parameters with the same key.
            userIds.forEach { userId ->
                uriBuilder.appendQueryParameter(AdRequestConstants.getUserIds(userId.userIdType.key), userId.value)
            }
        }
        return uriBuilder
    }
}
