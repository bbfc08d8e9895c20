/*
 * Converts a ContentResource to and from one flat JSON object. Both directions pass through a map
 * of string keys to JsonElement. On reading, deserialize decodes the object into that map and
 * removes each known key to fill a typed constructor argument. Whatever is left goes to the
 * constructor as its last argument. On writing, serialize builds the map from the non-null fields,
 * adds that leftover map back and encodes it, so unknown keys survive a read-then-write round
 * trip.
 */
package de.renmezo.oasisplayer.json

import de.renmezo.oasisplayer.oasisui.ThumbnailSource
import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player_api.ContentOwner
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.VideoSource
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

object ContentResourceSerializer : KSerializer<ContentResource> {

    private const val ID = "id"
    private const val CONTENT_TYPE = "contentType"
    private const val POSITION = "position"
    private const val DURATION = "duration"
    private const val TITLE = "title"
    private const val SUBTITLE = "subtitle"
    private const val POSTER = "poster"
    private const val THUMBNAIL = "thumbnail"
    private const val THUMBNAILS = "thumbnails"
    private const val SOURCES = "sources"
    private const val SOM_QUERY = "somQuery"
    private const val SUBTITLES = "subtitles"
    private const val AUDIO_TRACKS = "audioTracks"
    private const val AGE_RESTRICTION = "ageRestriction"
    private const val PARENTAL_RATING_CATEGORIES = "parentalRatingCategories"
    private const val IS_RECOMMENDATION = "isRecommendation"
    private const val SHOW_PRODUCT_PLACEMENT = "showProductPlacement"
    private const val SOURCE_FETCHER_KEY = "sourceFetcherKey"
    private const val AD_URL = "adUrl"
    private const val CONTENT_OWNER = "contentOwner"
    private const val VAS_LIFECYCLE_ID = "vasLifecycleId"
    private const val ONLY_TRIGGERED_ADS_IN_STREAM = "onlyTriggeredAdsInStream"

    private val mapSerializer = MapSerializer(String.serializer(), JsonElement.serializer())
    /**
     * The descriptor is the map serializer's own, which matches what both methods actually encode
     * and decode.
     */
    override val descriptor: SerialDescriptor = mapSerializer.descriptor

    // A missing key and an explicit JSON null both yield null.
    private val JsonElement?.primitive: JsonPrimitive?
        get() = this?.takeUnless { it is JsonNull }?.jsonPrimitive

    /**
     * Takes the primitive's content as text, so a JSON number such as 5 reads as "5". A JSON
     * object or array here makes jsonPrimitive throw IllegalArgumentException instead of yielding
     * null.
     */
    private val JsonElement?.str: String?
        get() = primitive?.content

    /**
     * A primitive that does not parse as a number, such as "abc", gives null instead of failing.
     */
    private val JsonElement?.dbl: Double?
        get() = primitive?.doubleOrNull

    /**
     * intOrNull also yields null for a fraction like 12.5 or for a number outside the Int range.
     */
    private val JsonElement?.int: Int?
        get() = primitive?.intOrNull

    /**
     * Anything other than a boolean value yields null, which the callers for the three flags turn
     * into false.
     */
    private val JsonElement?.bool: Boolean?
        get() = primitive?.booleanOrNull

    override fun deserialize(decoder: Decoder): ContentResource {
        // The copy is mutable so that each remove below both reads a key and deletes it from the
        // leftovers.
        val rest = decoder.decodeSerializableValue(mapSerializer).toMutableMap()
        // Arguments are evaluated left to right, so rest is passed only after every known key has
        // been removed. Placing it earlier, or reading a key without removing it, would keep that
        // key among the leftovers as well. Nested values use ?.let, so a missing key stays null
        // without calling the nested decoder. An explicit JSON null still reaches the nullable
        // serializer, which also turns it into null.
        return ContentResource(
            rest.remove(ID).str,
            rest.remove(CONTENT_TYPE).str,
            rest.remove(POSITION).dbl,
            rest.remove(DURATION).dbl,
            rest.remove(TITLE).str,
            rest.remove(SUBTITLE).str,
            rest.remove(CONTENT_OWNER)?.let { JSON.decodeFromJsonElement(ContentOwner.serializer().nullable, it) },
            rest.remove(VAS_LIFECYCLE_ID).str,
            rest.remove(AD_URL).str,
            rest.remove(SOURCES)?.let { JSON.decodeFromJsonElement(ListSerializer(VideoSource.serializer()).nullable, it) },
            rest.remove(POSTER).str,
            rest.remove(THUMBNAIL).str,
            rest.remove(THUMBNAILS)?.let { JSON.decodeFromJsonElement(ListSerializer(ThumbnailSource.serializer()).nullable, it) },
            rest.remove(SUBTITLES)?.let { JSON.decodeFromJsonElement(ListSerializer(Subtitle.serializer()).nullable, it) },
            rest.remove(AUDIO_TRACKS)?.let { JSON.decodeFromJsonElement(ListSerializer(OasisAudioTrack.serializer()).nullable, it) },
            rest.remove(AGE_RESTRICTION).int,
            rest.remove(PARENTAL_RATING_CATEGORIES).str,
            rest.remove(IS_RECOMMENDATION).bool ?: false,
            rest.remove(SHOW_PRODUCT_PLACEMENT).bool ?: false,
            rest.remove(SOURCE_FETCHER_KEY).str,
            rest.remove(SOM_QUERY)?.let {
                JSON.decodeFromJsonElement(ContentResource.SOMQuery.serializer().nullable, it)
            },
            rest.remove(ONLY_TRIGGERED_ADS_IN_STREAM).bool ?: false,
            rest
        )
    }

    /**
     * Null fields are left out entirely, so reading the result back yields null for them again.
     */
    override fun serialize(encoder: Encoder, value: ContentResource) {
        val properties = mutableMapOf<String, JsonElement>()
        value.id?.let { properties[ID] = JsonPrimitive(it) }
        value.contentType?.let { properties[CONTENT_TYPE] = JsonPrimitive(it) }
        value.position?.let { properties[POSITION] = JsonPrimitive(it) }
        value.duration?.let { properties[DURATION] = JsonPrimitive(it) }
        value.title?.let { properties[TITLE] = JsonPrimitive(it) }
        value.subtitle?.let { properties[SUBTITLE] = JsonPrimitive(it) }
        value.contentOwner?.let {
            properties[CONTENT_OWNER] = JSON.encodeToJsonElement(ContentOwner.serializer(), it)
        }
        value.vasLifecycleId?.let { properties[VAS_LIFECYCLE_ID] = JsonPrimitive(it) }
        value.adUrl?.let { properties[AD_URL] = JsonPrimitive(it) }
        value.sources?.let {
            properties[SOURCES] = JSON.encodeToJsonElement(ListSerializer(VideoSource.serializer()), it)
        }
        value.poster?.let { properties[POSTER] = JsonPrimitive(it) }
        value.thumbnail?.let { properties[THUMBNAIL] = JsonPrimitive(it) }
        value.thumbnails?.let {
            properties[THUMBNAILS] = JSON.encodeToJsonElement(ListSerializer(ThumbnailSource.serializer()), it)
        }
        value.subtitles?.let {
            properties[SUBTITLES] = JSON.encodeToJsonElement(ListSerializer(Subtitle.serializer()), it)
        }
        value.audioTracks?.let {
            properties[AUDIO_TRACKS] = JSON.encodeToJsonElement(ListSerializer(OasisAudioTrack.serializer()), it)
        }
        value.ageRestriction?.let {
            properties[AGE_RESTRICTION] = JsonPrimitive(it)
        }
        value.parentalRatingCategories?.let { properties[PARENTAL_RATING_CATEGORIES] = JsonPrimitive(it) }
        // The three flags are written only when true. Deserialize maps an absent flag to false, so
        // false round-trips without a key.
        if (value.isRecommendation) {
            properties[IS_RECOMMENDATION] = JsonPrimitive(value.isRecommendation)
        }
        if (value.showProductPlacement) {
            properties[SHOW_PRODUCT_PLACEMENT] = JsonPrimitive(value.showProductPlacement)
        }
        value.sourceFetcherKey?.let { properties[SOURCE_FETCHER_KEY] = JsonPrimitive(it) }
        value.somQuery?.let {
            properties[SOM_QUERY] = JSON.encodeToJsonElement(ContentResource.SOMQuery.serializer(), it)
        }
        if (value.onlyTriggeredAdsInStream) {
            properties[ONLY_TRIGGERED_ADS_IN_STREAM] = JsonPrimitive(value.onlyTriggeredAdsInStream)
        }
        // The extras are added last, so an extras entry whose key matches a known one, say
        // "title", replaces the value written above and is what gets encoded.
        properties.putAll(value.extras)
        encoder.encodeSerializableValue(mapSerializer, properties)
    }

}
