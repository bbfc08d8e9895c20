/*
 * Describes a read-only snapshot of player UI state: playback flags, volume, position and
 * duration, selected tracks, playlist, recommendations, error, stream event data and ad details,
 * on top of AdUiState and NativeUiState. The companion builds a snapshot from a JSON string by
 * decoding it into UiStateData with the shared JSON instance.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.player_api.ContentResource
import kotlinx.serialization.json.JsonElement

public interface UiState : AdUiState, NativeUiState {

    public val isPlaying: Boolean
    public val isPaused: Boolean
    public val isSeeking: Boolean
    public val isStalling: Boolean
    public val isReadyForPlayback: Boolean
    public val isStarted: Boolean
    public val isActive: Boolean
    public val isLiveEdge: Boolean
    public val isMuted: Boolean
    public val volume: Double

    public val isAudioOnly: Boolean?
    public val isPictureInPicture: Boolean
    public val isFullscreen: Boolean

    public val isLivestream: Boolean
    public val position: Double?
    public val duration: Double?
    public val timeshift: Long?
    public val bufferedTimeRanges: List<List<Double>>
    public val seekableRange: LongRange
    public val audioTrackId: String?
    public val subtitleId: String?

    public val playlist: List<ContentResource>
    /**
     * A null index means no playlist entry is selected.
     */
    public val playlistIndex: Int?
    public val playlistEnded: Boolean

    public val recommendations: List<ContentResource>
    public val isWaitingForRecommendations: Boolean

    public val error: OasisError?

    public val isPictureInPictureAvailable: Boolean

    public val streamEventData: List<Map<String, JsonElement?>>

    public val isAd: Boolean
    public val adRollMarkers: List<AdRollMarker>
    public val cutInAd: CutInAd?

    public companion object {
        // Malformed JSON or a shape that does not match UiStateData makes decodeFromString throw.
        public fun fromJson(json: String): UiState = JSON.decodeFromString(UiStateData.serializer(), json)
    }
}
