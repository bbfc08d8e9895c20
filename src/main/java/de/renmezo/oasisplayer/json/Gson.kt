package de.renmezo.oasisplayer.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import de.renmezo.oasisplayer.cast.OasisCastMediaInfo
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.oasisui.ThumbnailSource
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.VideoMimeType
import de.renmezo.oasisplayer.player_api.VideoSource
import java.lang.reflect.Type

/**
 * TypeTokens keep the generic element type, which a plain List class literal loses through
 * erasure. Serialize and deserialize must pass these same Types so the list converters are found.
 */
internal val VIDEO_SOURCE_LIST_TYPE: Type = object : TypeToken<List<VideoSource>>() {}.type
internal val THUMBNAIL_SOURCE_LIST_TYPE: Type = object : TypeToken<List<ThumbnailSource>>() {}.type
internal val SUBTITLE_LIST_TYPE: Type = object : TypeToken<List<Subtitle>>() {}.type

/**
 * Each adapter applies to its exact registered type only. The subtitle converter is bound to
 * SUBTITLE_LIST_TYPE rather than a class, so only lookups with that exact Type reach it.
 */
val GSON: Gson = GsonBuilder()
        .registerTypeAdapter(OasisError::class.java, OasisErrorTypeConverter())
        .registerTypeAdapter(ContentResource::class.java, ContentResourceTypeConverter())
        .registerTypeAdapter(VideoMimeType::class.java, VideoMimeTypeConverter())
        .registerTypeAdapter(SUBTITLE_LIST_TYPE, SubtitleListTypeConverter())
        .registerTypeAdapter(VideoSource::class.java, VideoSourceTypeConverter())
        .registerTypeAdapter(OasisCastMediaInfo::class.java, OasisCastMediaInfoTypeConverter())
        .registerTypeAdapter(Configuration::class.java, ConfigurationTypeConverter())
        .registerTypeAdapter(LongRange::class.java, LongRangeConverter())
        .create()

/**
 * We need to check the type of an element, to ensure that we do not get a RuntimeException
 * We also check for null, which would result in a NullPointerException
 */
private fun JsonElement?.getSafeJsonPrimitive() = this?.let { if (it.isJsonPrimitive) it else null }?.asJsonPrimitive

/**
 * Remove the element with the defined property and parse that as a [JsonPrimitive].
 */
internal fun JsonObject.safeConsumeJsonPrimitive(property: String) =
        remove(property).getSafeJsonPrimitive()

/**
 * Remove the element with the defined property and parse that as a [JsonObject].
 */
internal fun JsonObject.safeConsumeJsonObject(property: String) =
        remove(property)?.let { if (it.isJsonObject) it else null }?.asJsonObject

/**
 * Remove the element with the defined property and parse that as a [JsonArray].
 */
internal fun JsonObject.safeConsumeJsonArray(property: String) =
        remove(property)?.let { if (it.isJsonArray) it else null }?.asJsonArray
