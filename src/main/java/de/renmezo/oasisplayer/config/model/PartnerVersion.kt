/*
 * Serializable partner version strings per platform, each null when absent from the input.
 */
package de.renmezo.oasisplayer.config.model

import kotlinx.serialization.Serializable

@Serializable
public data class PartnerVersion(
    val ios: String? = null,
    val android: String? = null
)
