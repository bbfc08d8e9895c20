/*
 * Maps a ContentResource to and from a flat JSON object for Gson. Serialization writes each known
 * property only when it is set, passes the owner and the thumbnail, source and subtitle lists to
 * the Gson context, and finally copies the extras on top. Deserialization removes each known key
 * from the incoming object as it reads it, and then decodes whatever is left over as extras.
 * Because of this, every known key must be consumed before that last decode, and the caller's
 * object loses those keys as a side effect. Unknown keys therefore survive a round trip through
 * extras.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.oasisui.ThumbnailSource
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player_api.ContentOwner
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.VideoSource
import java.lang.reflect.Type

internal class ContentResourceTypeConverter : JsonSerializer<ContentResource>, JsonDeserializer<ContentResource> {
    override fun serialize(src: ContentResource, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            JsonObject().apply {
                src.id?.also { id -> addProperty("id", id) }
                src.contentType?.also { contentType -> addProperty("contentType", contentType) }
                src.position?.also { pos -> addProperty("position", pos) }
                src.duration?.also { duration -> addProperty("duration", duration) }
                src.title?.also { title -> addProperty("title", title) }
                src.subtitle?.also { subtitle -> addProperty("subtitle", subtitle) }
                src.contentOwner?.also { contentOwner ->
                    val serializedContentOwner = context.serialize(contentOwner)
                    add("contentOwner", serializedContentOwner)
                }
                src.poster?.also { poster -> addProperty("poster", poster) }
                src.thumbnail?.also { thumbnail -> addProperty("thumbnail", thumbnail) }
                src.thumbnails?.also { thumbnails ->
                    add("thumbnails", context.serialize(thumbnails, THUMBNAIL_SOURCE_LIST_TYPE))
                }
                src.vasLifecycleId?.also { lifecycleId -> addProperty("vasLifecycleId", lifecycleId) }
                src.adUrl?.also { adUrl -> addProperty("adUrl", adUrl) }
                src.sources?.also { videoSources -> add("sources", context.serialize(videoSources, VIDEO_SOURCE_LIST_TYPE)) }
                src.subtitles?.also { subtitles -> add("subtitles", context.serialize(subtitles, SUBTITLE_LIST_TYPE)) }
                src.ageRestriction?.also { ageRestriction -> addProperty("ageRestriction", ageRestriction) }
                src.parentalRatingCategories?.also { categories -> addProperty("parentalRatingCategories", categories) }
                // The two flags are written only when true, and reading treats an absent flag as
                // false, so false and absent mean the same thing.
                if(src.isRecommendation) addProperty("isRecommendation", true)
                if(src.showProductPlacement) addProperty("showProductPlacement", true)

                // serialize custom extras; added last, so they overwrite equally named properties
                if (src.extras.isNotEmpty()) {
                    // Extras are serialized as one object and its keys are copied one by one.
                    // Because add replaces an existing member, an extra named "title" replaces the
                    // title written above.
                    val serializedExtras = context.serialize(src.extras).asJsonObject
                    serializedExtras.keySet()
                            .forEach { key -> add(key, serializedExtras.get(key)) }
                }
            }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ContentResource {
        if (json !is JsonObject) throw JsonParseException("ContentResource must be an object.")
        // Each safeConsume call removes the key whatever its type, so a value of an unexpected
        // shape becomes null instead of failing and also never reaches the extras.
        val id = json.safeConsumeJsonPrimitive("id")?.asString
        val contentType = json.safeConsumeJsonPrimitive("contentType")?.asString
        // For a string primitive, asDouble parses the text, so "12.5" gives 12.5, while a
        // non-numeric string throws NumberFormatException.
        val position = json.safeConsumeJsonPrimitive("position")?.asDouble
        val duration = json.safeConsumeJsonPrimitive("duration")?.asDouble
        val title = json.safeConsumeJsonPrimitive("title")?.asString
        val subtitle = json.safeConsumeJsonPrimitive("subtitle")?.asString
        val contentOwner = json.safeConsumeJsonObject("contentOwner")?.let { obj ->
            context.deserialize<ContentOwner>(obj, ContentOwner::class.java)
        }
        val poster = json.safeConsumeJsonPrimitive("poster")?.asString
        val thumbnail = json.safeConsumeJsonPrimitive("thumbnail")?.asString
        // The TypeToken-based list types keep the element type that List::class.java would lose to
        // erasure, so the context builds real ThumbnailSource and VideoSource elements.
        val thumbnails = json.safeConsumeJsonArray("thumbnails")?.let { arr ->
            context.deserialize<List<ThumbnailSource>>(arr, THUMBNAIL_SOURCE_LIST_TYPE)
        }
        val vasLifecycleId = json.safeConsumeJsonPrimitive("vasLifecycleId")?.asString
        val adUrl = json.safeConsumeJsonPrimitive("adUrl")?.asString
        val videoSources = json.safeConsumeJsonArray("sources")?.let { arr ->
            context.deserialize<List<VideoSource>>(arr, VIDEO_SOURCE_LIST_TYPE)
        }

        // The subtitles element is handled by the adapter registered for SUBTITLE_LIST_TYPE, and
        // the resulting list is sorted by language, so the input order is not kept.
        val subtitles = json.safeConsumeJsonObject("subtitles")?.let { obj ->
            context.deserialize<List<Subtitle>>(obj, SUBTITLE_LIST_TYPE)
        }?.sortedBy { it.language }

        // For a numeric primitive, asInt takes the integer part, so 16.0 gives 16.
        val ageRestriction = json.safeConsumeJsonPrimitive("ageRestriction")?.asInt
        val parentalRatingCategories = json.safeConsumeJsonPrimitive("parentalRatingCategories")?.asString
        val isRecommendation = json.safeConsumeJsonPrimitive("isRecommendation")?.asBoolean ?: false
        val showProductPlacement = json.safeConsumeJsonPrimitive("showProductPlacement")?.asBoolean ?: false

        // all properties not consumed above remain as extras
        val extras: Map<String, kotlinx.serialization.json.JsonElement> = JSON.decodeFromString(json.toString())

        // Everything read above is passed explicitly, and the leftovers were decoded into extras
        // just before. For example, {"id":"a","foo":1} yields id "a" and extras {foo: 1}.
        return ContentResource(id, contentType, position, duration, title, subtitle, contentOwner, vasLifecycleId, adUrl, videoSources, poster,
                thumbnail, thumbnails, subtitles, ageRestriction = ageRestriction, parentalRatingCategories = parentalRatingCategories,
                isRecommendation = isRecommendation, showProductPlacement = showProductPlacement, extras = extras)
    }
}
