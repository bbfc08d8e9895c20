/*
 * Encodes a VideoMimeType as its string value and decodes it back through VideoMimeType.fromValue,
 * so it appears as a plain JSON string.
 */
package de.renmezo.oasisplayer.json

import de.renmezo.oasisplayer.player_api.VideoMimeType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * [VideoMimeType] serializer.
 */
internal object VideoMimeTypeSerializer : KSerializer<VideoMimeType> {
    override fun serialize(encoder: Encoder, value: VideoMimeType) =
        encoder.encodeSerializableValue(String.serializer(), value.value)

    override fun deserialize(decoder: Decoder): VideoMimeType =
        VideoMimeType.fromValue(decoder.decodeSerializableValue(String.serializer()))

    /**
     * Reusing String's descriptor marks the value as a primitive string in the schema.
     */
    override val descriptor: SerialDescriptor = String.serializer().descriptor
}
