/*
 * Describes one playable item and its metadata. Extension properties derive live/VOD status, VAS
 * membership and image fallbacks. The JSON produced by the shared JSON instance through
 * ContentResourceSerializer is the only form used for transport. toJsonString feeds both the
 * Parcelable write and the JsonObjectWrapper list conversion, and CREATOR reads the string back
 * through fromJson. Any change to the serializer therefore changes the parcel format and the
 * wrapper format together.
 */
package de.renmezo.oasisplayer.player_api

import android.os.Parcel
import android.os.Parcelable

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.json.ContentResourceSerializer
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.oasisui.ThumbnailSource
import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement

/**
 * The comparison ignores case, so "LIVE" counts as live. A null contentType yields false, which
 * makes the resource VOD.
 */
val ContentResource.isLive: Boolean get() = contentType.equals("live", ignoreCase = true)

val ContentResource.isVod: Boolean get() = !isLive

val ContentResource.isVasContentResource: Boolean get() = id != null

/**
 * Blank strings are skipped like nulls. A poster of "  " with a thumbnail of "t.jpg" yields
 * "t.jpg"; if both are blank the result is null.
 */
val ContentResource.posterOrThumbnail: String?
    get() = poster?.takeIf(String::isNotBlank) ?: thumbnail?.takeIf(String::isNotBlank)

val ContentResource.thumbnailOrPoster: String?
    get() = thumbnail?.takeIf(String::isNotBlank) ?: poster?.takeIf(String::isNotBlank)

fun List<ContentResource>.toJsonObjectWrapperList() = map { JsonObjectWrapper(it.toJsonString()) }

private val Boolean.intValue get() = if (this) "1" else "0"

@Serializable(with = ContentResourceSerializer::class)
data class ContentResource(
        val id: String? = null,
        val contentType: String? = null,
        val position: Double? = null,
        val duration: Double? = null,
        val title: String? = null,
        val subtitle: String? = null,
        val contentOwner: ContentOwner? = null,
        val vasLifecycleId: String? = null,
        val adUrl: String? = null,
        val sources: List<VideoSource>? = null,
        val poster: String? = null,
        val thumbnail: String? = null,
        val thumbnails: List<ThumbnailSource>? = null,
        val subtitles: List<Subtitle>? = null,
        val audioTracks: List<OasisAudioTrack>? = null,
        val ageRestriction: Int? = null,
        val parentalRatingCategories: String? = null,
        val isRecommendation: Boolean = false,
        val showProductPlacement: Boolean = false,
        val sourceFetcherKey: String? = null,
        val somQuery: SOMQuery? = null,
        val onlyTriggeredAdsInStream: Boolean = false,
        val extras: Map<String, JsonElement> = emptyMap()
) : Parcelable {

    // The parcel carries the JSON form of the resource.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJsonString())
    }

    fun toJsonString(): String = JSON.encodeToString(this)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentResource> = object : Parcelable.Creator<ContentResource> {
            // A null parcel or a null string gives null instead of throwing. Malformed JSON throws
            // from decoding.
            override fun createFromParcel(source: Parcel?): ContentResource? = source?.readString()?.let { ContentResource.fromJson(it) }
            override fun newArray(size: Int): Array<ContentResource?> = arrayOfNulls(size)
        }

        fun fromJson(json: String): ContentResource = JSON.decodeFromString(json)
        fun fromJsonList(json: String): List<ContentResource> =
            JSON.decodeFromString(json)
    }

    /**
     * Uses the default generated serializer, unlike the enclosing class. additionalParameters
     * defaults to empty but may still be null.
     */
    @Serializable
    data class SOMQuery(
        val site: String,
        val referenceUrl: String,
        val isLongPlay: Boolean = false,
        val additionalParameters: Map<String, String>? = emptyMap()
    )
}
