/*
 * Lets Gson handle types that have kotlinx serializers. Each converter encodes a value with the
 * shared JSON instance and parses that text into a Gson tree; to decode, it prints the Gson tree
 * back to text. The subclasses only bind a serializer to a type, and the subtitle list converter
 * also turns object-shaped input into an array first.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.cast.OasisCastMediaInfo
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player_api.VideoMimeType
import de.renmezo.oasisplayer.player_api.VideoSource
import java.lang.reflect.Type
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

/** A Gson adapter that writes and reads a type in the same JSON form as its kotlinx serializer. */
internal open class SerializerTypeConverter<T>(private val serializer: KSerializer<T>) : JsonSerializer<T>, JsonDeserializer<T> {
    /**
     * Round-trips through text, so the output has exactly the form the kotlinx serializer writes,
     * defaults included.
     */
    override fun serialize(src: T, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonParser.parseString(JSON.encodeToString(serializer, src))

    /**
     * Keys the serializer does not know are skipped by JSON instead of failing the decode.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T =
        JSON.decodeFromString(serializer, json.toString())
}

internal class OasisErrorTypeConverter : SerializerTypeConverter<OasisError>(OasisErrorSerializer)
internal class VideoMimeTypeConverter : SerializerTypeConverter<VideoMimeType>(VideoMimeTypeSerializer)
/** Reads subtitles given as an array or as an object of subtitles. */
internal class SubtitleListTypeConverter : SerializerTypeConverter<List<Subtitle>>(ListSerializer(Subtitle.serializer())) {
    /**
     * An object such as {"a": s1, "b": s2} becomes [s1, s2] in entry order and loses its keys; an
     * array passes through unchanged.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<Subtitle> =
        super.deserialize(if (json.isJsonObject) JsonArray().apply { json.asJsonObject.entrySet().forEach { add(it.value) } } else json, typeOfT, context)
}
internal class VideoSourceTypeConverter : SerializerTypeConverter<VideoSource>(VideoSourceSerializer)
internal class OasisCastMediaInfoTypeConverter : SerializerTypeConverter<OasisCastMediaInfo>(OasisCastMediaInfo.serializer())
