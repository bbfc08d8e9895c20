/*
 * Serializable error record with nullable fields; its cause goes through ThrowableSerializer and
 * its payload is kept as raw JSON.
 */
package de.renmezo.oasisplayer.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
@SerialName("OasisError")
internal data class OasisErrorSurrogate (
    val type: String?,
    val code: String?,
    val message: String?,
    @Serializable(with = ThrowableSerializer::class)
    val cause: Throwable?,
    val payload: JsonElement?
)
