/*
 * Bridges the Cast framework to the player's cast API. Listeners on the cast context, the session
 * manager and the current session's remote media client all lead into updateState. It rebuilds one
 * OasisCastState from the client, the session and two stored flags, and the setter passes the
 * state on to listeners only when it changed. onSession is the only place that swaps the session
 * and the client, so media callbacks move from the old client to the new one there. Playback
 * commands act on the current client and do nothing without one; cast sends a load request and
 * keeps a failed load as the state's error.
 */
package de.renmezo.oasisplayer.cast

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.Menu
import android.view.MenuItem

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.isLive
import de.renmezo.oasisplayer.player_api.posterOrThumbnail
import timber.log.Timber

import java.util.concurrent.CopyOnWriteArraySet

import org.json.JSONObject

/**
 * The Chromecast [OasisCast] that [OasisCast.configure] loads by reflection. It follows the cast state of the
 * [CastContext], the cast session and the media status of the session's [RemoteMediaClient], and loads content
 * resources on the receiver app that [OasisCastOptionsProvider] names. The content resource travels as the media's
 * custom data, so the receiver and every sender see the same resource.
 */
class OasisCastImpl(context: Context, private val configuration: OasisCastConfiguration) : OasisCast {
    /**
     * Holds the application context, which outlives any activity that created this object.
     */
    private val context = context.applicationContext
    private val castContext = CastContext.getSharedInstance(this.context)
    /**
     * Copy-on-write, so a listener can add or remove listeners while being notified without
     * breaking the loop; the same lambda is stored only once.
     */
    private val listeners = CopyOnWriteArraySet<(OasisCastState) -> Unit>()
    /**
     * Replaced only in onSession. It becomes null once a start or resume fails or the session has
     * ended, but is kept while the session is ending.
     */
    private var session: CastSession? = null
    private var client: RemoteMediaClient? = null
    /**
     * The last session event seen; Ending here overrides the framework's connection state in
     * updateState.
     */
    private var sessionState = OasisCastSessionState.NoSession
    /**
     * False until the receiver has answered with a media status: until then its media is not known.
     */
    private var statusReceived = false
    /**
     * Failure of the latest load request; reset when a new load starts or the client changes.
     */
    private var loadError: OasisError? = null

    override var currentState: OasisCastState = OasisCastState()
        private set(value) {
            // Listeners run only when the new state differs by equals, so callbacks that change
            // nothing reach no listener.
            if (field != value) {
                field = value
                listeners.forEach { it(value) }
            }
        }

    /**
     * Falls back to the library's own expanded controls activity when the configuration names
     * none.
     */
    override val expandedActivityName: String =
        configuration.expandedActivityName ?: ExpandedControlsActivity::class.java.name

    private val castStateListener = CastStateListener { updateState() }

    private val mediaCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            // Set before updateState, so the first status ends the NotAvailable media state even
            // while mediaStatus is still null.
            statusReceived = true
            updateState()
        }

        override fun onMetadataUpdated() {
            updateState()
        }
    }

    /**
     * Periodic ticks refresh the reported stream position between status updates.
     */
    private val progressListener = RemoteMediaClient.ProgressListener { _, _ -> updateState() }

    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarting(session: CastSession) = onSession(session, OasisCastSessionState.Starting)
        override fun onSessionStarted(session: CastSession, sessionId: String) =
            onSession(session, OasisCastSessionState.Started)
        // A failed start or resume drops the session and the client, just like an ended session.
        override fun onSessionStartFailed(session: CastSession, error: Int) = onSession(null, OasisCastSessionState.Ended)
        override fun onSessionResuming(session: CastSession, sessionId: String) =
            onSession(session, OasisCastSessionState.Starting)
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) =
            onSession(session, OasisCastSessionState.Resumed)
        override fun onSessionResumeFailed(session: CastSession, error: Int) = onSession(null, OasisCastSessionState.Ended)
        // A suspended session keeps its session and client; only the derived state is recomputed.
        override fun onSessionSuspended(session: CastSession, reason: Int) = updateState()
        // The media stays reported while the session ends, so a player can resume it locally.
        override fun onSessionEnding(session: CastSession) = onSession(session, OasisCastSessionState.Ending)
        override fun onSessionEnded(session: CastSession, error: Int) = onSession(null, OasisCastSessionState.Ended)
    }

    init {
        castContext.addCastStateListener(castStateListener)
        castContext.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
        // Adopts a session that was already running before this object existed, marks it Resumed
        // and registers on its client.
        castContext.sessionManager.currentCastSession?.let { onSession(it, OasisCastSessionState.Resumed) }
        // Publishes a first state even without a session, so currentState reflects the cast
        // context from the start.
        updateState()
    }

    private fun onSession(session: CastSession?, state: OasisCastSessionState) {
        this.session = session
        sessionState = state
        val client = session?.remoteMediaClient
        // Identity check: when the session hands back the same client, its callbacks stay
        // registered once, and its status flag and load error are kept.
        if (client !== this.client) {
            // Detaches from the old client first, so its late callbacks no longer change this
            // state.
            this.client?.apply {
                unregisterCallback(mediaCallback)
                removeProgressListener(progressListener)
            }
            client?.apply {
                registerCallback(mediaCallback)
                addProgressListener(progressListener, PROGRESS_INTERVAL_MS)
            }
            this.client = client
            // A new client has not reported yet, so its media reads NotAvailable until its first
            // status. An earlier load error belonged to the old client.
            statusReceived = false
            loadError = null
        }
        updateState()
    }

    /**
     * Recomputes every field from the client, the session, the cast context and the two flags on
     * each callback.
     */
    private fun updateState() {
        val client = client
        // Without a client the player state reads UNKNOWN, which gives Unknown playback and the
        // None idle reason.
        val playerState = client?.playerState ?: MediaStatus.PLAYER_STATE_UNKNOWN
        val playbackState = when (playerState) {
            MediaStatus.PLAYER_STATE_IDLE -> OasisCastPlaybackState.Idle
            MediaStatus.PLAYER_STATE_PLAYING -> OasisCastPlaybackState.Playing
            MediaStatus.PLAYER_STATE_PAUSED -> OasisCastPlaybackState.Paused
            MediaStatus.PLAYER_STATE_BUFFERING -> OasisCastPlaybackState.Buffering
            MediaStatus.PLAYER_STATE_LOADING -> OasisCastPlaybackState.Loading
            else -> OasisCastPlaybackState.Unknown
        }
        // A leftover idle reason counts only while the player is idle.
        val idleReason = if (playbackState != OasisCastPlaybackState.Idle) OasisCastIdleReason.None else
            when (client?.idleReason) {
                MediaStatus.IDLE_REASON_FINISHED -> OasisCastIdleReason.Finished
                MediaStatus.IDLE_REASON_CANCELED -> OasisCastIdleReason.Canceled
                MediaStatus.IDLE_REASON_INTERRUPTED -> OasisCastIdleReason.Interrupted
                MediaStatus.IDLE_REASON_ERROR -> OasisCastIdleReason.Error
                else -> OasisCastIdleReason.None
            }
        val mediaInfo = when {
            // Media stays unknown until a client exists and either has a media status or has
            // reported one.
            client == null || (client.mediaStatus == null && !statusReceived) -> OasisCastMediaInfo.NotAvailable
            // Idle means nothing plays, even if the client still holds media info.
            playbackState == OasisCastPlaybackState.Idle -> OasisCastMediaInfo.NoPlayback
            else -> client.mediaInfo?.toContentResource()?.let {
                // Milliseconds become seconds, e.g. a position of 65000 and a duration of 120000
                // give 65.0 and 120.0. A negative duration becomes 0.0, and media that yields no
                // resource reads NoPlayback.
                OasisCastMediaInfo.Playback(
                    it,
                    client.approximateStreamPosition / 1000.0,
                    client.streamDuration.coerceAtLeast(0) / 1000.0
                )
            } ?: OasisCastMediaInfo.NoPlayback
        }
        // While the session is ending, the device reads NotConnected even if the framework still
        // reports it connected.
        val connectionState = if (sessionState == OasisCastSessionState.Ending) {
            OasisCastConnectionState.NotConnected
        } else when (castContext.castState) {
            CastState.CONNECTED -> OasisCastConnectionState.Connected
            CastState.CONNECTING -> OasisCastConnectionState.Connecting
            CastState.NOT_CONNECTED -> OasisCastConnectionState.NotConnected
            else -> OasisCastConnectionState.NoDeviceAvailable
        }
        // A stored load error wins; otherwise an error is reported only while idle with reason
        // Error.
        currentState = OasisCastState(
            mediaInfo = mediaInfo,
            connectionState = connectionState,
            sessionState = sessionState,
            playbackState = playbackState,
            idleReason = idleReason,
            friendlyDeviceName = session?.castDevice?.friendlyName,
            error = loadError ?: if (idleReason == OasisCastIdleReason.Error) {
                OasisError(OasisErrorType.CHROMECAST, message = "The cast receiver stopped with an error")
            } else null
        )
    }

    /**
     * Prefers the full resource that cast writes into the custom data. Custom data that fails to
     * parse falls back to the content id, like media without custom data, and with neither the
     * result is null.
     */
    private fun MediaInfo.toContentResource(): ContentResource? =
        customData?.let { data ->
            try {
                ContentResource.fromJson(data.toString())
            } catch (e: Exception) {
                Timber.w("Cast media without a content resource: $e")
                null
            }
        } ?: contentId?.let { id ->
            // Media loaded by another sender: only what the media info tells.
            ContentResource(
                id = id,
                contentType = if (streamType == MediaInfo.STREAM_TYPE_LIVE) "live" else null,
                title = metadata?.getString(MediaMetadata.KEY_TITLE),
                subtitle = metadata?.getString(MediaMetadata.KEY_SUBTITLE)
            )
        }

    /**
     * Without a client or a resource id it only logs a warning and returns.
     */
    override fun cast(contentResource: ContentResource) {
        val client = client ?: return Timber.w("Cannot cast without a connected cast session")
        val id = contentResource.id ?: return Timber.w("Cannot cast a content resource without id")
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            contentResource.title?.let { putString(MediaMetadata.KEY_TITLE, it) }
            contentResource.subtitle?.let { putString(MediaMetadata.KEY_SUBTITLE, it) }
            contentResource.posterOrThumbnail?.let { addImage(WebImage(Uri.parse(it))) }
        }
        // The resource gives seconds and the receiver takes milliseconds, e.g. 90.5 becomes 90500.
        // The first source's MIME type, if any, becomes the content type, and the whole resource
        // goes out as custom data for toContentResource to read back.
        val mediaInfo = MediaInfo.Builder(id)
            .setStreamType(if (contentResource.isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
            .apply { contentResource.sources?.firstOrNull()?.let { setContentType(it.mimeType.value) } }
            .apply { contentResource.duration?.let { setStreamDuration((it * 1000).toLong()) } }
            .setMetadata(metadata)
            .setCustomData(JSONObject(contentResource.toJsonString()))
            .build()
        // Starts playing at once from the resource's position, or from 0 when it has none; the
        // configured country code goes out as the request's custom data.
        val request = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setAutoplay(true)
            .setCurrentTime(((contentResource.position ?: 0.0) * 1000).toLong())
            .setCustomData(JSONObject().put("country", configuration.country.countryCode))
            .build()
        // Cleared before the new attempt, so an earlier failure does not stay in the state.
        loadError = null
        // The result arrives later. On success the status callbacks update the state; on failure
        // this stores the status code and message and publishes the state itself.
        client.load(request)?.setResultCallback { result ->
            if (!result.status.isSuccess) {
                loadError = OasisError(
                    OasisErrorType.CHROMECAST,
                    result.status.statusCode.toString(),
                    "Loading on the cast receiver failed: ${result.status.statusMessage}"
                )
                updateState()
            }
        }
    }

    override fun play() {
        client?.play()
    }

    override fun pause() {
        client?.pause()
    }

    override fun stop() {
        client?.stop()
    }

    /**
     * Seconds become milliseconds, truncated: 12.3456 seeks to 12345.
     */
    override fun seekTo(seekPosition: Double) {
        client?.seek(MediaSeekOptions.Builder().setPosition((seekPosition * 1000).toLong()).build())
    }

    /**
     * The new listener gets the current state once before it is added, then each later change.
     */
    override fun addListener(listener: (OasisCastState) -> Unit) {
        listener(currentState)
        listeners.add(listener)
    }

    override fun removeListener(listener: (OasisCastState) -> Unit) {
        listeners.remove(listener)
    }

    override fun isChromecastFeatureEnabled(): Boolean = true

    override fun setupChromecastButton(mediaRouteButton: MediaRouteButton) {
        CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton)
    }

    override fun setupChromecastMenuItem(menu: Menu, itemId: Int) {
        CastButtonFactory.setUpMediaRouteButton(context, menu, itemId)
    }

    override fun showIntroductoryOverlay(activity: Activity, mediaRouteButton: MediaRouteButton, singleTime: Boolean) {
        show(IntroductoryOverlay.Builder(activity, mediaRouteButton), singleTime)
    }

    override fun showIntroductoryOverlay(activity: Activity, menuItem: MenuItem, singleTime: Boolean) {
        show(IntroductoryOverlay.Builder(activity, menuItem), singleTime)
    }

    /**
     * The title and overlay color come from library resources; with singleTime the overlay is
     * shown only once.
     */
    private fun show(builder: IntroductoryOverlay.Builder, singleTime: Boolean) {
        builder.setTitleText(R.string.oasis_cast_introductory_overlay_title)
            .setOverlayColor(R.color.oasis_cast_overlay_color)
        if (singleTime) {
            builder.setSingleTime()
        }
        builder.build().show()
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 1000L
    }
}
