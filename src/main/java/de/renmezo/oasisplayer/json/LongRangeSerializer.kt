/*
 * Maps a LongRange to and from a two-element list of its first and last values, delegating to a
 * wrapped Long list serializer.
 */
package de.renmezo.oasisplayer.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.ranges.LongRange

internal object LongRangeSerializer : KSerializer<LongRange> by ListSerializer(Long.serializer()).let({ listSerializer ->
  object : KSerializer<LongRange> {
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: LongRange) {
      // For example, 3..7 is written as [3, 7], and an empty range such as 5..2 is written as [5,
      // 2], which reads back as an equally empty range.
      encoder.encodeSerializableValue(listSerializer, listOf(value.first, value.last))
    }

    // A list of any size other than exactly two, such as [] or [1, 2, 3], decodes to
    // LongRange.EMPTY instead of failing.
    override fun deserialize(decoder: Decoder): LongRange =
      decoder.decodeSerializableValue(listSerializer).takeIf { it.isNotEmpty() && it.size == 2 }?.let { serializedRange ->
        LongRange(serializedRange.first(), serializedRange.last())
      } ?: LongRange.EMPTY
  }
})
