/*
 * Maps the player's stream formats to and from MIME types. toMimeType gives one type per format,
 * and OTHER gets null. fromMimeType accepts several aliases regardless of case and falls back to
 * OTHER.
 */
package de.renmezo.oasisplayer.player

import java.util.Locale

enum class VideoProtocol {
    DASH,
    SMOOTH_STREAMING,
    HLS,
    MP4,
    OTHER;

    /**
     * Callers must handle null for OTHER.
     */
    fun toMimeType(): String? {
        return when (this) {
            DASH -> "application/dash+xml"
            SMOOTH_STREAMING -> "text/xml"
            HLS -> "application/x-mpegurl"
            MP4 -> "video/mp4"
            OTHER -> null
        }
    }

    companion object {
        /**
         * Null or unknown input yields OTHER. For example, "Application/Vnd.Apple.MpegURL"
         * lowercases to an HLS alias. The mapping is not symmetric: three HLS aliases all map back
         * to application/x-mpegurl.
         */
        fun fromMimeType(mimeType: String?): VideoProtocol {
            return when (mimeType?.lowercase(Locale.getDefault())) {
                "application/x-mpegurl" -> HLS
                "application/vnd.apple.mpegurl" -> HLS
                "audio/mpegurl" -> HLS
                "application/dash+xml" -> DASH
                "text/xml" -> SMOOTH_STREAMING
                "video/mp4" -> MP4
                "video/webm" -> OTHER
                "video/ogg" -> OTHER
                else -> OTHER
            }
        }
    }
}
