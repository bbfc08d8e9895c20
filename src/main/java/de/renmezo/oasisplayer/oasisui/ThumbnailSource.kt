/*
 * Serializable record of one thumbnail's id, format and URL.
 */
package de.renmezo.oasisplayer.oasisui

import kotlinx.serialization.Serializable

@Serializable
data class ThumbnailSource(
    val id: String,
    val format: String,
    val url: String
)
