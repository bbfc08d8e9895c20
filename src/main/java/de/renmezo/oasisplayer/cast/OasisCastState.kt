/*
 * Holds a serializable snapshot of cast state, defaulting to no device, no session and no media,
 * with two views derived from it.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.json.OasisErrorSerializer
import kotlinx.serialization.Serializable

@Serializable
public data class OasisCastState(
    val mediaInfo: OasisCastMediaInfo = OasisCastMediaInfo.NotAvailable,
    val connectionState: OasisCastConnectionState = OasisCastConnectionState.NoDeviceAvailable,
    val sessionState: OasisCastSessionState = OasisCastSessionState.NoSession,
    val playbackState: OasisCastPlaybackState = OasisCastPlaybackState.Unknown,
    val idleReason: OasisCastIdleReason = OasisCastIdleReason.None,
    val friendlyDeviceName: String? = null,
    @Serializable(with = OasisErrorSerializer::class)
    val error: OasisError? = null
) {

    /**
     * Null unless mediaInfo is the Playback case.
     */
    val nowPlaying: OasisCastMediaInfo.Playback?
        get() = (mediaInfo as? OasisCastMediaInfo.Playback)

    /**
     * True only when connected and mediaInfo is something other than NotAvailable, so Connected
     * with NotAvailable gives false.
     */
    val isReadyForPlayback: Boolean
        get() = connectionState == OasisCastConnectionState.Connected && mediaInfo != OasisCastMediaInfo.NotAvailable

}
