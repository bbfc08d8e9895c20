/*
 * Serializable audio track description whose id is the label, or the language when label is null.
 */
package de.renmezo.oasisplayer.player

import kotlinx.serialization.Serializable

@Serializable
data class OasisAudioTrack(
    val label: String? = null,
    val language: String? = null,
) {
    val id: String?
        get() = if (label != null) {
            label
        } else {
            language
        }
}
