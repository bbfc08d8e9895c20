/*
 * Serializable shape of an audio track chosen in JS; a missing origin defaults to the API call
 * origin.
 */
package de.renmezo.oasisplayer.player

import de.renmezo.oasisplayer.oasiscore.ApiCallOrigin
import kotlinx.serialization.Serializable

@Serializable
data class AudioTrackState(
    val id: String? = null,
    val label: String? = null,
    val language: String? = null,
    val origin: String = ApiCallOrigin.API.origin
)
