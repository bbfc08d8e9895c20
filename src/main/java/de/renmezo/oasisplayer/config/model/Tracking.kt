/*
 * Serializable tracking settings, and both fields stay null when absent.
 */
package de.renmezo.oasisplayer.config.model

import kotlinx.serialization.Serializable

@Serializable
data class Tracking(
    val clientName: String? = null,
    val baseUrl: String? = null
)
