package de.renmezo.oasisplayer.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * `Throwable` serializable surrogate.
 */
@Serializable
@SerialName("Throwable")
internal data class ThrowableSurrogate(
    val message: String?,
    val cause: @Serializable(with = ThrowableSerializer::class) Throwable?
)
