/*
 * Turns a JSSource (URL, optional MIME type, optional DRM description) into a Media3 MediaSource.
 * The public buildMediaSource maps the MIME type to a stream type and builds a DRM session manager
 * when DRM data is present. It then hands off to a per-protocol builder. All sources share one
 * upstream data source factory and one load-error policy, and report media and DRM events to the
 * same listener on the main thread. The adaptive track selector is built once at construction and
 * exposed internally for whatever player consumes these sources.
 */
package de.renmezo.oasisplayer.player

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.hls.DefaultHlsDataSourceFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.utils.Utils
import java.util.UUID

class MediaSourceBuilder(
    private val eventListener: DefaultExoPlayerListener,
    private val context: Context,
) {
    /**
     * Events are posted through this handler, so the listener is always called on the main thread,
     * whatever thread loads media.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val loadErrorHandlingPolicy = CustomLoadErrorHandlingPolicy()

    /**
     * Property initializers run in declaration order, and context is a constructor parameter, so
     * it is already set when this selector is created.
     */
    internal val trackSelector: DefaultTrackSelector = createAdaptiveTrackSelector()

    /**
     * A single factory is reused as the upstream for every source this builder creates, whether
     * segment, chunk or progressive.
     */
    private val mediaDataSourceFactory: DataSource.Factory = buildDataSourceFactory()

    fun buildMediaSource(jsSource: JSSource): MediaSource {
        val uri = Uri.parse(jsSource.url)
        val sourceType = mimeTypeToExoVideoType(jsSource.mimetype)
        // When drm is null the manager stays null, and the source is built without a DRM session
        // manager.
        val drmSessionManager = jsSource.drm?.let {
            try {
                val uuid = getDrmUUID(it)
                // A missing container or a null licenseUrl both fail here, before any DRM object
                // is created.
                val licenseUrl = it.getContainer()?.licenseUrl
                    ?: throw OasisError(
                        type = OasisErrorType.PLAYBACK_DRM,
                        code = ERROR_CODE_MISSING_LICENSE_URL,
                        message = "Missing license URL",
                    )
                buildDrmSessionManager(uuid, licenseUrl)
            } catch (e: UnsupportedDrmException) {
                throw OasisError(
                    type = OasisErrorType.PLAYBACK_DRM,
                    code = ERROR_CODE_EXO_UNSUPPORTED_DRM,
                    cause = e,
                )
            }
        }

        return buildMediaSource(
            uri = uri,
            type = sourceType,
            drmSessionManager = drmSessionManager,
        )
    }

    private fun buildMediaSource(
        uri: Uri,
        @Suppress("SameParameterValue") type: Int,
        drmSessionManager: DrmSessionManager?
    ): MediaSource {
        // Only the DASH and HLS branches receive the DRM session manager; SmoothStreaming and
        // progressive sources ignore it.
        val mediaSource: BaseMediaSource = when (type) {
            C.TYPE_SS -> buildSmoothStreamingMediaSource(uri)
            C.TYPE_DASH -> buildDashMediaSource(uri, drmSessionManager)
            C.TYPE_HLS -> buildHlsMediaSource(uri, drmSessionManager)
            C.TYPE_OTHER -> buildExtractorMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
        // The DRM listener is attached here for every type, while each per-protocol builder
        // attaches the media event listener itself.
        mediaSource.addDrmEventListener(mainHandler, eventListener)
        return mediaSource
    }

    private fun buildSmoothStreamingMediaSource(uri: Uri): SsMediaSource {
        val mediaSourceFactory = SsMediaSource.Factory(
            DefaultSsChunkSource.Factory(mediaDataSourceFactory),
            buildHttpDataSourceFactory(),
        )
        mediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        val mediaItem = MediaItem.fromUri(uri)
        val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
        mediaSource.addEventListener(mainHandler, eventListener)
        return mediaSource
    }

    private fun buildDashMediaSource(uri: Uri, drmSessionManager: DrmSessionManager?): DashMediaSource {
        val mediaSourceFactory = DashMediaSource.Factory(
            DefaultDashChunkSource.Factory(mediaDataSourceFactory),
            buildHttpDataSourceFactory(),
        )
        mediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        if (drmSessionManager != null) {
            // The provider ignores the MediaItem and returns the same manager for every item this
            // factory creates.
            mediaSourceFactory.setDrmSessionManagerProvider { drmSessionManager }
        }
        val mediaItem = MediaItem.fromUri(uri)
        val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
        mediaSource.addEventListener(mainHandler, eventListener)
        return mediaSource
    }

    private fun buildHlsMediaSource(uri: Uri, drmSessionManager: DrmSessionManager?): HlsMediaSource {
        // HLS uses one data source factory for both playlists and segments.
        val mediaSourceFactory = HlsMediaSource.Factory(DefaultHlsDataSourceFactory(mediaDataSourceFactory))
        mediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        if (drmSessionManager != null) {
            mediaSourceFactory.setDrmSessionManagerProvider { drmSessionManager }
        }
        val mediaItem = MediaItem.fromUri(uri)
        val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
        mediaSource.addEventListener(mainHandler, eventListener)
        return mediaSource
    }

    private fun buildExtractorMediaSource(uri: Uri): ProgressiveMediaSource {
        val mediaSourceFactory = ProgressiveMediaSource.Factory(mediaDataSourceFactory)
        mediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        val mediaItem = MediaItem.fromUri(uri)
        val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
        mediaSource.addEventListener(mainHandler, eventListener)
        return mediaSource
    }

    /**
     * A null MIME type is treated as progressive media, for example a plain MP4 URL.
     */
    private fun mimeTypeToExoVideoType(mimeType: String?): Int {
        if (mimeType == null) {
            return C.TYPE_OTHER
        }
        // Any protocol other than the three adaptive ones falls back to TYPE_OTHER, so the
        // progressive extractor path handles it.
        return when (VideoProtocol.fromMimeType(mimeType)) {
            VideoProtocol.DASH -> C.TYPE_DASH
            VideoProtocol.HLS -> C.TYPE_HLS
            VideoProtocol.SMOOTH_STREAMING -> C.TYPE_SS
            else -> C.TYPE_OTHER
        }
    }

    private fun buildDataSourceFactory(): DataSource.Factory {
        // DefaultDataSource serves local and content URIs itself and delegates http(s) URIs to the
        // HTTP factory.
        return DefaultDataSource.Factory(context, buildHttpDataSourceFactory())
    }

    @Suppress("SameParameterValue")
    private fun buildHttpDataSourceFactory(): DefaultHttpDataSource.Factory {
        // Each call builds a new factory, but every factory sends the same user agent derived from
        // the app context.
        val userAgent = Util.getUserAgent(context, "oasis-player-android")
        return DefaultHttpDataSource.Factory().setUserAgent(userAgent)
    }

    private fun createAdaptiveTrackSelector(): DefaultTrackSelector {
        // With a 0.75 bandwidth fraction, an estimate of 4 Mbps makes tracks up to 3 Mbps
        // eligible. Switching up needs at least 2000 ms buffered, and above 5000 ms buffered the
        // player will not switch down.
        val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory(
            DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
            DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
            DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
            DEFAULT_BANDWIDTH_FRACTION,
        )
        val parameters = DefaultTrackSelector.Parameters.getDefaults(context)
            .buildUpon()
            .setIgnoredTextSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .build()
        return DefaultTrackSelector(context, parameters, adaptiveTrackSelectionFactory)
    }

    @Throws(UnsupportedDrmException::class)
    fun buildDrmSessionManager(uuid: UUID, licenseUrl: String): DrmSessionManager {
        // License requests are posted to licenseUrl with the same user-agent HTTP factory as media
        // loads.
        val callback = HttpMediaDrmCallback(
            licenseUrl,
            buildHttpDataSourceFactory(),
        )
        return DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid) { drmUuid: UUID ->
            val mediaDrm = FrameworkMediaDrm.newInstance(drmUuid)
            // The flag is computed once per process in the companion, so every MediaDrm instance
            // on an affected device is forced to L3.
            if (needsSecurityLevelFallback) {
                mediaDrm.setPropertyString("securityLevel", "L3")
            }
            mediaDrm
        }.build(callback)
    }

    private fun getDrmUUID(drm: JSSource.Drm): UUID {
        // Any DRM type other than Widevine or PlayReady maps to C.UUID_NIL.
        return when (DrmType.fromJsSourceDrm(drm)) {
            DrmType.WIDEVINE -> C.WIDEVINE_UUID
            DrmType.PLAYREADY -> C.PLAYREADY_UUID
            else -> C.UUID_NIL
        }
    }

    companion object {
        private const val DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS = 2000
        private const val DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS = 5000
        private const val DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 10000
        private const val DEFAULT_BANDWIDTH_FRACTION = 0.75f

        private const val ERROR_CODE_EXO_UNSUPPORTED_DRM = "EXO_UNSUPPORTED_DRM"
        private const val ERROR_CODE_MISSING_LICENSE_URL = "MISSING_LICENSE_URL"

        /**
         * Devices up to Android 9 (Pixel 3 and some OnePlus models) that are forced
         * to the L3 DRM security level.
         */
        private val needsSecurityLevelFallback = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                (Utils.buildModel.startsWith("Pixel 3") ||
                        Utils.buildModel == "ONEPLUS A6013" ||
                        Utils.buildModel == "ONEPLUS A3000")
    }
}
