/*
 * Holds one snapshot of player and ad UI state as a kotlinx.serialization data class that
 * implements UiState. The file-level UseSerializers annotation sends every OasisError and
 * ContentResource property through the named custom serializers, including the elements of
 * playlist and recommendations, so no per-field annotation is needed. Because each constructor
 * parameter has a default, decoding fills any missing JSON key with that default.
 */
@file:UseSerializers(OasisErrorSerializer::class, ContentResourceSerializer::class)

package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.json.ContentResourceSerializer
import de.renmezo.oasisplayer.json.LongRangeSerializer
import de.renmezo.oasisplayer.json.OasisErrorSerializer
import de.renmezo.oasisplayer.player_api.ContentResource
import kotlin.ranges.LongRange
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import kotlinx.serialization.json.JsonElement

/**
 * Defaults describe an idle player: Boolean flags false, nullable numbers null, lists empty,
 * volume 0.0 and seekableRange LongRange.EMPTY. seekableRange names LongRangeSerializer explicitly
 * because kotlinx.serialization has no built-in serializer for LongRange. isAudioOnly is nullable
 * but defaults to false, so null appears only when given explicitly. isLanguageMenuOpen is the
 * only var, so it can change on an existing instance without copy, which also changes that
 * instance's equals and hashCode results.
 */
@Serializable
data class UiStateData(
    override val adCanClickThrough: Boolean = false,
    override val adPositionWithinRoll: Double? = null,
    override val adRollLength: Double? = null,
    override val adHasViewContent: Boolean = false,
    override val adRollMarkers: List<AdRollMarker> = emptyList(),
    override val bufferedTimeRanges: List<List<Double>> = emptyList(),
    override val duration: Double? = null,
    override val error: OasisError? = null,
    override val isActive: Boolean = false,
    override val isAd: Boolean = false,
    override val isFullscreen: Boolean = false,
    override val isLiveEdge: Boolean = false,
    override val isLivestream: Boolean = false,
    override val isAudioOnly: Boolean? = false,
    override val isMuted: Boolean = false,
    override val isPaused: Boolean = false,
    override val isPictureInPicture: Boolean = false,
    override val isPictureInPictureAvailable: Boolean = false,
    override val isPlaying: Boolean = false,
    override val isReadyForPlayback: Boolean = false,
    override val isSeeking: Boolean = false,
    override val isStalling: Boolean = false,
    override val isStarted: Boolean = false,
    override val isWaitingForRecommendations: Boolean = false,
    override val playlist: List<ContentResource> = emptyList(),
    override val playlistEnded: Boolean = false,
    override val playlistIndex: Int? = null,
    override val position: Double? = null,
    override val recommendations: List<ContentResource> = emptyList(),
    override val timeshift: Long? = null,
    @Serializable(with = LongRangeSerializer::class)
    override val seekableRange: LongRange = LongRange.EMPTY,
    override val streamEventData: List<Map<String, JsonElement?>> = emptyList(),
    override val subtitleId: String? = null,
    override val audioTrackId: String? = null,
    override val volume: Double = 0.0,
    override val isChromecast: Boolean = false,
    override val infoText: String? = null,
    override val cutInAd: CutInAd? = null,
    override var isLanguageMenuOpen: Boolean = false
) : UiState
