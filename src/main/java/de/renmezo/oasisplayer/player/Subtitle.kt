/*
 * Serializable subtitle description; id prefers label, falling back to language.
 */
package de.renmezo.oasisplayer.player

import kotlinx.serialization.Serializable

@Serializable
data class Subtitle(val label: String? = null, val language: String? = null) {
    val id: String?
        get() = label ?: language
}
