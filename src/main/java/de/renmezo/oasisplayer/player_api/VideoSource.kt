/*
 * Describes one playable video by its url, MIME type, optional DRM settings and extra JSON values,
 * and is encoded through VideoSourceSerializer.
 */
package de.renmezo.oasisplayer.player_api

import de.renmezo.oasisplayer.json.VideoSourceSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = VideoSourceSerializer::class)
data class VideoSource(
    val url: String,
    val mimeType: VideoMimeType,
    val drm: VideoSourceDrm? = null,
    val extras: Map<String, JsonElement?> = emptyMap()
)
