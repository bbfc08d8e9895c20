/*
 * AdResponse holds an ad-request response decoded by kotlinx.serialization, with the JSON's
 * snake_case keys mapped onto Kotlin names through SerialName. It also implements Parcelable by
 * hand. writeToParcel writes every field in constructor order, and CREATOR reads them back
 * positionally in that same order. Nested types delegate to their own writeToParcel and creators,
 * so adding or reordering a field means changing both methods together.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model for HTTP response on ad-request.
 */
@Serializable
data class AdResponse(
    @SerialName("ad_type") val adType: String,
    @SerialName("banner_id") val bannerId: String,
    @SerialName("ad_name") val adName: String = "",
    val body: Body? = null,
    @SerialName("campaign_id") val campaignId: String,
    @SerialName("click_url") val clickUrl: String,
    @SerialName("contentunit_id") val contentUnitId: String,
    val files: List<FileItem>,
    val height: Int,
    @SerialName("log_id") val logId: String,
    @SerialName("network_id") val networkId: Int,
    val options: Options,
    @SerialName("placement_type") val placementType: String,
    @SerialName("webviewConfig") val webViewConfig: WebviewConfig,
    val width: Int
) : Parcelable {

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is how Android's Parcel finds the
         * creator for this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdResponse> = object : Parcelable.Creator<AdResponse> {
            // Reads values strictly by position, so each read must match writeToParcel's order;
            // readString()!! throws if a null string sits at that position.
            override fun createFromParcel(source: Parcel): AdResponse = AdResponse(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                if (source.readInt() == 0) null else parcelableCreator<Body>().createFromParcel(source),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                List(source.readInt()) { FileItem.CREATOR.createFromParcel(source) },
                source.readInt(),
                source.readString()!!,
                source.readInt(),
                Options.CREATOR.createFromParcel(source),
                source.readString()!!,
                WebviewConfig.CREATOR.createFromParcel(source),
                source.readInt()
            )

            override fun newArray(size: Int): Array<AdResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(adType)
            writeString(bannerId)
            writeString(adName)
            // The 0/1 flag tells the reader whether Body data follows: a null body writes only 0,
            // and the reader returns null without reading any Body fields.
            if (body == null) {
                writeInt(0)
            } else {
                writeInt(1)
                body.writeToParcel(this, flags)
            }
            writeString(campaignId)
            writeString(clickUrl)
            writeString(contentUnitId)
            // The count goes first so the reader's List(size) reads exactly that many FileItems;
            // an empty list writes 0 and reads none.
            writeInt(files.size)
            files.forEach {
                it.writeToParcel(this, flags)
            }
            writeInt(height)
            writeString(logId)
            writeInt(networkId)
            options.writeToParcel(this, flags)
            writeString(placementType)
            webViewConfig.writeToParcel(this, flags)
            writeInt(width)
        }
    }
}
