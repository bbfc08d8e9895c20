/*
 * Converts a VideoSource to and from a flat JSON object. The url, mimetype and drm keys are read
 * as known fields, and every other key is kept as a raw JsonElement in extras. Both directions go
 * through a String-to-JsonElement map serializer.
 */
package de.renmezo.oasisplayer.json

import de.renmezo.oasisplayer.player_api.VideoMimeType
import de.renmezo.oasisplayer.player_api.VideoSource
import de.renmezo.oasisplayer.player_api.VideoSourceDrm
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object VideoSourceSerializer : KSerializer<VideoSource> {

    private const val URL = "url"

    private const val MIME_TYPE = "mimetype"

    private const val DRM = "drm"

    private val mapSerializer: KSerializer<Map<String, JsonElement>> = MapSerializer(String.serializer(), JsonElement.serializer())

    /**
     * Reusing the map descriptor makes formats treat a VideoSource as a plain JSON map.
     */
    override val descriptor: SerialDescriptor = mapSerializer.descriptor

    override fun deserialize(decoder: Decoder): VideoSource {
        // Known keys are removed from this copy as they are read, so whatever is left becomes
        // extras. For example, {"url":"a","mimetype":null,"x":1} gives url "a", mimeType MP4, no
        // drm and extras {"x":1}.
        val map: MutableMap<String, JsonElement?> = decoder.decodeSerializableValue(mapSerializer).toMutableMap()

        // A missing or JsonNull url throws IllegalArgumentException, and a non-primitive url fails
        // inside jsonPrimitive.
        val url = map.remove(URL)?.takeUnless { it is JsonNull }?.jsonPrimitive?.content
                ?: throw IllegalArgumentException("url cannot be null")

        // A missing key, a JsonNull value or a value that decodes to null all fall back to MP4.
        val mimeType: VideoMimeType = map.remove(MIME_TYPE)?.takeUnless { it is JsonNull }?.let { jsonElement ->
            JSON.decodeFromJsonElement<VideoMimeType?>(VideoMimeType.serializer().nullable, jsonElement)
        } ?: VideoMimeType.MP4

        // A drm value that is not a JSON object fails inside jsonObject.
        val drm: VideoSourceDrm? = map.remove(DRM)?.takeUnless { it is JsonNull }?.let { jsonElement ->
            JSON.decodeFromJsonElement<VideoSourceDrm?>(VideoSourceDrm.serializer().nullable, jsonElement.jsonObject)
        }

        return VideoSource(
                url = url,
                mimeType = mimeType,
                drm = drm,
                extras = map,
        )
    }

    override fun serialize(encoder: Encoder, value: VideoSource) {
        val map = mutableMapOf<String, JsonElement>(
                URL to JsonPrimitive(value.url),
                MIME_TYPE to JSON.encodeToJsonElement(value.mimeType),
        )

        value.drm?.let { drm ->
            map[DRM] = JSON.encodeToJsonElement(VideoSourceDrm.serializer(), drm)
        }

        // Extras are written after the fixed keys, and null values become JsonNull. For a source
        // built by deserialize, extras never hold url, mimetype or drm, because those keys were
        // removed.
        map.putAll(value.extras.mapValues { it.value ?: JsonNull })

        encoder.encodeSerializableValue(mapSerializer, map)
    }
}
