/*
 * Encodes and decodes DrmContainer through the flat DrmContainerSurrogate shape, wrapping the
 * surrogate's generated serializer in an anonymous serializer that this object delegates to.
 * Writing always fills licenseUrl and leaves licenseAcquisitionUrl null. Reading accepts the
 * license URL under either key.
 */
package de.renmezo.oasisplayer.json

import de.renmezo.oasisplayer.player.JSSource.Drm.DrmContainer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Mirrors [DrmContainer] to allow for two keys to be mapped to the same property
 */
internal object DrmContainerSerializer :
  KSerializer<DrmContainer> by DrmContainerSurrogate.serializer().let({ surrogate ->
    object : KSerializer<DrmContainer> {
      // Reusing the surrogate's descriptor lets formats see the surrogate's four fields as this
      // type's structure.
      override val descriptor: SerialDescriptor = surrogate.descriptor

      override fun serialize(encoder: Encoder, value: DrmContainer) {
        val legacySurrogate = DrmContainerSurrogate(
          licenseUrl = value.licenseUrl,
          certificateUrl = value.certificateUrl,
          token = value.token
        )
        encoder.encodeSerializableValue(surrogate, legacySurrogate)
      }

      override fun deserialize(decoder: Decoder): DrmContainer {
        val decodedSurrogate = decoder.decodeSerializableValue(surrogate)
        // licenseUrl wins when both keys are present:
        // {"licenseUrl":"b","licenseAcquisitionUrl":"a"} gives "b", while
        // {"licenseAcquisitionUrl":"a"} alone gives "a".
        return DrmContainer(
          licenseUrl = decodedSurrogate.licenseUrl ?: decodedSurrogate.licenseAcquisitionUrl,
          certificateUrl = decodedSurrogate.certificateUrl,
          token = decodedSurrogate.token
        )
      }
    }
  })
