/*
 * Serializable data holding an image URL with its height, width and duration.
 */
package de.renmezo.oasisplayer.oasisui

import kotlinx.serialization.Serializable

@Serializable
data class CutInBlock(
    val height: Int,
    val width: Int,
    val imageUrl: String,
    val duration: Int
)
