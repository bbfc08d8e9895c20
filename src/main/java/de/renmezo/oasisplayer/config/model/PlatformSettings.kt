/*
 * Serializable platform settings, where a missing flag deserializes to true.
 */
package de.renmezo.oasisplayer.config.model

import kotlinx.serialization.Serializable

@Serializable
data class PlatformSettings(
    val useCompose: Boolean? = true
)
