/*
 * Serializable subtitle choice: id, label and language may be null, and origin defaults to the API
 * origin.
 */
package de.renmezo.oasisplayer.player

import de.renmezo.oasisplayer.oasiscore.ApiCallOrigin
import kotlinx.serialization.Serializable

@Serializable
data class SubtitleState(
    val id: String? = null,
    val label: String? = null,
    val language: String? = null,
    val origin: String = ApiCallOrigin.API.origin,
)
