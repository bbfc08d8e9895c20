/*
 * Maps each supported video format to its MIME string and back, and is serialized through
 * VideoMimeTypeSerializer.
 */
package de.renmezo.oasisplayer.player_api

import de.renmezo.oasisplayer.json.VideoMimeTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = VideoMimeTypeSerializer::class)
enum class VideoMimeType(val value: String) {
    MP4("video/mp4"),
    HLS("application/x-mpegURL"),
    WEBM("video/webm"),
    DASH("application/dash+xml"),
    HSS("application/vnd.ms-sstr+xml");

    companion object {
        /**
         * Scans every entry for an exact, case-sensitive match and falls back to MP4 when none
         * matches. For example, "application/dash+xml" gives DASH, while "video/MP4" or an unknown
         * string gives MP4.
         */
        fun fromValue(name: String): VideoMimeType {
            VideoMimeType.values().forEach { type ->
                if (type.value == name) {
                    return type
                }
            }
            return MP4
        }
    }
}
