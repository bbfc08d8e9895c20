package com.velrolia.sdk_core.internal.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.json.JsonObject

/**
 * Represents the metadata of an advertisement response.
 *
 * This class encapsulates all the metadata associated with an advertisement,
 * such as network identifiers, campaign details, banner information, and asset render configurations.
 * Only [adResponse] is written to a parcel; the other values are derived from it.
 *
 * @property adResponse The original advertisement response data.
 * @property networkId Identifier for the network serving the ad.
 * @property campaignId The ID of the campaign associated with the advertisement.
 * @property bannerId Banner ID of the advertisement.
 * @property contentUnitId Content unit ID of the advertisement.
 * @property adType The type of the advertisement.
 * @property adName The name of the advertisement.
 * @property adData Ad Meta data
 * @property renderConfig Asset Render Config
 */
@Parcelize
class AdMetaData(val adResponse: AdResponse) : Parcelable {
    /**
     * Not a constructor property, so it is never parcelled; a restored instance starts with null.
     */
    var rendererMetadata: Map<String, Any>? = null
    val networkId: Int = adResponse.networkId
    val campaignId: String? = adResponse.campaignId
    val bannerId: String? = adResponse.bannerId
    val contentUnitId: String? = adResponse.contentUnitId
    val adType: String? = adResponse.adType
    val adName: String? = adResponse.adName
    /**
     * Set from adResponse at construction; reassignments here and to renderConfig are lost across
     * parcelling, since the restored copy re-reads adResponse.
     */
    var adData: Map<String, String>? = adResponse.body?.ext?.adData
    var renderConfig: JsonObject? = adResponse.body?.ext?.renderConfig
}
