package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.isLive

import kotlinx.serialization.Serializable

/**
 * The current cast media content information.
 */
@Serializable
sealed class OasisCastMediaInfo {

    /**
     * Media currently being cast, with its playback position and duration.
     */
    @Serializable
    data class Playback internal constructor(
        val contentResource: ContentResource,
        val position: Double = 0.0,
        val duration: Double = 0.0
    ): OasisCastMediaInfo() {
        /**
         * Returns [contentResource] with [position] as start position,
         * unless the content is live or no position is set.
         */
        fun toResumableContentResource(): ContentResource {
            // A position of exactly 0.0 counts as unset, so starting over at zero returns the
            // resource unchanged. For example, on-demand content at 42.5 gets position 42.5, and
            // live content always keeps its own position.
            val isLiveContent = contentResource.isLive
            val onDemandTimeInitialized = position != 0.0
            return if (isLiveContent || !onDemandTimeInitialized) contentResource else contentResource.copy(position = position)
        }
    }

    /**
     * No media is casted.
     */
    @Serializable
    object NoPlayback : OasisCastMediaInfo()

    /**
     * Signals that the media information is not yet available
     */
    @Serializable
    object NotAvailable : OasisCastMediaInfo()
}
