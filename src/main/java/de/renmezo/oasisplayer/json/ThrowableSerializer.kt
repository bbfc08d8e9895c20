/*
 * Maps a Throwable to ThrowableSurrogate and back, keeping only message and cause. The surrogate's
 * cause field uses this serializer again, so a cause chain is encoded as nested objects.
 */
package de.renmezo.oasisplayer.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * `Throwable` serializer.
 */
internal object ThrowableSerializer : KSerializer<Throwable> {
    // @formatter:off
    override fun serialize(encoder: Encoder, value: Throwable) {
        // The stack trace and the concrete exception class are not written.
        encoder.encodeSerializableValue(ThrowableSurrogate.serializer(), ThrowableSurrogate(
            message = value.message,
            cause = value.cause
        ))
    }

    // @formatter:off
    override fun deserialize(decoder: Decoder): Throwable {
        val surrogate = decoder.decodeSerializableValue(ThrowableSurrogate.serializer())
        // Decoding always builds a plain Throwable, so any subclass comes back as Throwable.
        return Throwable(
            message = surrogate.message,
            cause = surrogate.cause
        )
    }
    // @formatter:on

    override val descriptor: SerialDescriptor = ThrowableSurrogate.serializer().descriptor
}
