/*
 * Converts OasisError values to and from OasisErrorSurrogate, with the error type carried by its
 * JS name. YouthProtectionError keeps its age in a small JSON payload object on the way out. On
 * the way in, that payload is read back into a YouthProtectionError when the type matches. Every
 * other case becomes a plain OasisError.
 */
package de.renmezo.oasisplayer.json

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.error.YouthProtectionError
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object OasisErrorSerializer : KSerializer<OasisError> by OasisErrorSurrogate.serializer().let({ surrogate ->
  object : KSerializer<OasisError> {
    override val descriptor: SerialDescriptor = surrogate.descriptor

    override fun serialize(encoder: Encoder, value: OasisError) {
      // Only youth-protection errors get a payload, shaped as {"age": n}. All other errors write a
      // null payload.
      val payload = if (value is YouthProtectionError) JsonObject(mapOf("age" to JsonPrimitive(value.age))) else null
      val serializableError = OasisErrorSurrogate(
        type = value.type.jsName,
        code = value.code,
        message = value.message,
        cause = value.cause,
        payload = payload,
      )
      encoder.encodeSerializableValue(surrogate, serializableError)
    }

    override fun deserialize(decoder: Decoder): OasisError {
      val decodedSurrogate = decoder.decodeSerializableValue(surrogate)
      // A null type skips the lookup, so errorType is null and the else branch falls through to
      // the generic error.
      val errorType = decodedSurrogate.type?.let { typeName: String -> OasisErrorType.fromJsName(typeName) }
      return when (errorType) {
        OasisErrorType.CONTENT_YOUTH_PROTECTED -> {
          // A missing or JSON-null payload, a missing age, or an age that is not an integer each
          // yields null here. In those cases the elvis below builds a plain OasisError instead,
          // with the cause taken from the surrogate.
          decodedSurrogate.payload.takeIf { it !is JsonNull }?.jsonObject?.get("age")?.jsonPrimitive?.intOrNull?.let { age ->
            YouthProtectionError(
              age = age,
              code = decodedSurrogate.code,
              message = decodedSurrogate.message,
            )
          }
        }
        else -> null
      } ?: OasisError(
        type = OasisErrorType.fromJsName(decodedSurrogate.type),
        code = decodedSurrogate.code,
        message = decodedSurrogate.message,
        cause = decodedSurrogate.cause
      )
    }
  }
})
