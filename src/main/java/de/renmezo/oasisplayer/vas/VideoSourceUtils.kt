/*
 * Picks one playable source from an array of JS sources using a fixed preference table of protocol
 * and DRM pairs. It returns the first source that matches the earliest pair in the table. A source
 * whose mimetype or DRM conversion throws an OasisError is logged and skipped. If no source
 * matches, it throws a content-unavailable error.
 */
package de.renmezo.oasisplayer.vas

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorMessage
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.player.DrmType
import de.renmezo.oasisplayer.player.JSSource
import de.renmezo.oasisplayer.player.VideoProtocol
import timber.log.Timber

internal object VideoSourceUtils {

    // Ordered from most to least preferred
    private val preferredProtocolAndDrmTypes = listOf(
        ProtocolAndDrmType(VideoProtocol.DASH, DrmType.WIDEVINE),
        ProtocolAndDrmType(VideoProtocol.DASH, DrmType.PLAYREADY),
        ProtocolAndDrmType(VideoProtocol.DASH, DrmType.CLEAR),
        ProtocolAndDrmType(VideoProtocol.HLS, DrmType.PLAYREADY),
        ProtocolAndDrmType(VideoProtocol.HLS, DrmType.CLEAR),
        ProtocolAndDrmType(VideoProtocol.SMOOTH_STREAMING, DrmType.CLEAR),
        ProtocolAndDrmType(VideoProtocol.MP4, DrmType.CLEAR),
        ProtocolAndDrmType(VideoProtocol.OTHER, DrmType.CLEAR)
    )

    @Throws(OasisError::class)
    fun selectPreferredSource(jsSources: Array<JSSource>): JSSource {
        // Preferences form the outer loop, so table order decides and array order only breaks
        // ties: for sources [HLS clear, DASH Widevine], the DASH Widevine source wins because its
        // pair comes first.
        for (supportedSourceType in preferredProtocolAndDrmTypes) {
            for (jsSource in jsSources) {
                // A failed conversion only rules out this source for this preference, so one bad
                // entry never aborts the whole selection.
                try {
                    val protocol = VideoProtocol.fromMimeType(jsSource.mimetype)
                    val drmType = DrmType.fromJsSourceDrm(jsSource.drm)
                    if ((protocol == supportedSourceType.protocol) && (drmType == supportedSourceType.drmType)) {
                        return jsSource
                    }
                } catch (e: OasisError) {
                    Timber.d("Non-suitable JS source found with error: $e")
                }
            }
        }
        // This is also reached when jsSources is empty.
        throw OasisError(OasisErrorType.CONTENT_UNAVAILABLE, OasisErrorMessage.SourceFetcherNoSuitableStreamingProtocol)
    }

    data class ProtocolAndDrmType(val protocol: VideoProtocol, val drmType: DrmType)
}
