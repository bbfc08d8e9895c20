/*
 * Serializable record naming a content owner with its url and logo.
 */
package de.renmezo.oasisplayer.player_api

import kotlinx.serialization.Serializable

@Serializable
data class ContentOwner(
    val name: String,
    val url: String,
    val logo: String
)
