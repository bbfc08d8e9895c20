package de.renmezo.oasisplayer.player_api

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.view.View
import androidx.lifecycle.LifecycleOwner
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.oasiscore.OasisCoreEvent
import de.renmezo.oasisplayer.oasiscore.OasisTokenType
import de.renmezo.oasisplayer.oasisui.UiHolder
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.oasisui.mediasession.OasisMediaSession
import de.renmezo.oasisplayer.tracking.coral.TrackerHolder
import de.renmezo.oasisplayer.tracking.coral.TrackerInterface
import de.renmezo.oasisplayer.utils.LogUtil
import timber.log.Timber
import de.renmezo.oasisplayer.utils.Utils
import de.renmezo.oasisplayer.widget.video.PlayerView
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class OasisPlayer(environment: OasisEnvironment) {

    companion object {

        @JvmStatic
        val versionName: String = "18.3.3"
    }

    /**
     * Lifecycle owner from which the player will infer its lifecycle.
     * It is required to set the lifecycle owner to ensure that player
     * behaves properly during app's lifecycle changes.
     */
    var lifecycleOwner: LifecycleOwner?
        get() {
            return weakLifecycleOwner.get()
        }
        set(value) {
            // Held weakly so the player never keeps the owner alive. The getter returns null once
            // the owner is collected.
            weakLifecycleOwner = WeakReference(value)
            client.lifecycleOwner = value
        }

    /**
     * Activity used as the [lifecycleOwner].
     *
     * Note that if its actual runtime type is not a [LifecycleOwner],
     * you will also have to set the [lifecycleOwner] explicitly
     */
    @Deprecated("Set the lifecycleOwner instead")
    var activity: Activity?
        get() {
            // Null when the owner is not an Activity.
            return lifecycleOwner as? Activity
        }
        set(value) {
            // A non-LifecycleOwner activity is ignored with a warning, and the previous owner
            // stays.
            if (value is LifecycleOwner) {
                lifecycleOwner = value
            } else {
                Log.w("OasisPlayer", "Given activity doesn't implement LifecycleOwner")
            }
        }

    /**
     * The enhancer for all content resources.
     */
    var contentResourceEnhancer: ContentResourceEnhancer? = null
        set(value) {
            field = value
            client.setContentResourceEnhancer(value)
        }

    /**
     * Media session from the OasisPlayer.
     *
     * @see [startMediaSession]
     */
    var oasisMediaSession: OasisMediaSession? = null
        private set

    /**
     * @see [setPlayerView]
     */
    private var playerView: PlayerView? = null

    /**
     * Provides recommendations for the currently playing content.
     */
    var recommendationsProvider: RecommendationsProvider? = null

    /**
     * The task that creates the real client
     */
    private var coreClientJob: Job? = null

    /*
     * OBSTRUCTION DETAIL
     */

    /**
     * The views that are defined as friendly obstruction.
     */
    private val friendlyObstructionViews: MutableList<View> = mutableListOf()

    /**
     * Stores core event handlers before the Core Client is available.
     *
     * Used to manage core events, ensuring that early-registered handlers are properly
     * handled when the Core Player becomes available.
     */
    private val coreEventHandlers = mutableMapOf<OasisCoreEvent, MutableList<OasisPlayerEventHandlerFunction>>()

    /**
     * Must stay declared before scope, uiHolder and fullscreenCoordinator. Their initializers read
     * this.environment in declaration order.
     */
    var environment: OasisEnvironment = environment

    /*
     * PRIVATE DETAIL
     */
    private var weakLifecycleOwner: WeakReference<LifecycleOwner?> = WeakReference(null)
    private val scope = this.environment.providePlayerCoroutineScope()
    protected var client: OasisPlayerClient = BootstrapClient()
        private set
    private val uiHolder: UiHolder = this.environment.provideUiHolder()
    protected val ui: UiInterface
        get() = uiHolder
    protected val fullscreenCoordinator: FullscreenCoordinator = this.environment.providerFullscreenCoordinator()

    private val atomicIsDestroyed = AtomicReference(false)
    internal val isDestroyed get() = atomicIsDestroyed.get()
    private var isComposePlayerConfigEnabled = true

    var isFullscreen: Boolean
        get() = fullscreenCoordinator.isFullscreen()
        set(value) {
            fullscreenCoordinator.setFullscreen(value)
        }
    var silentPlayback: Boolean
        get() = client.silentPlayback
        set(value) {
            client.silentPlayback = value
        }
    var isAudioOnly: Boolean
        get() = client.audioOnly
        set(value) {
            client.audioOnly = value
        }

    /*
     * TRACKER
     */
    private val trackerHolder = TrackerHolder()

    init {
        LogUtil.checkpoint("player initialized")

        fullscreenCoordinator.addFullscreenListener(object : FullscreenListener {
            override fun onFullscreenChanged(isFullscreen: Boolean) {
                playerView?.let { playerView ->
                    playerView.isFullscreen = isFullscreen
                    // Re-attaches the view after its fullscreen flag changes so the client picks
                    // up the change.
                    client.attachPlayerView(playerView, false)
                }
            }
        })

        // Request recommendations when the core requires them
        on(OasisCoreEvent.REQUIRE_RECOMMENDATIONS) {
            askForRecommendations()
        }

        // Runs inside the constructor. An override therefore runs before any property initializers
        // of the subclass and must not rely on them.
        this.afterInit()
    }

    protected open fun afterInit() {
        createOasisCoreClient()
    }

    /**
     * Safety net for players that were never destroyed. It routes through destroy, so a player
     * already destroyed is left alone.
     */
    protected fun finalize() {
        if (!isDestroyed) {
            Timber.w("OasisPlayer instance has been garbage-collected but was not properly destroyed. Destroying it now...")
            destroy()
        }
    }

    /**
     * Save the state of the OasisPlayer.
     */
    fun saveState(): Parcelable {
        return client.playerState
    }

    /**
     * Restore the state of the OasisPlayer.
     */
    open fun restoreState(state: Parcelable) {
        // Parcelables other than PlayerState are ignored.
        when (state) {
            is PlayerState -> {
                client.playerState = state
            }
        }
    }

    protected fun createOasisCoreClient() {
        // Only one creation job runs at a time. A new call cancels any pending one.
        cancelOasisCoreClientCreation()
        coreClientJob = scope.launch {
            try {
                ensureActive()
                val client = this@OasisPlayer.environment.provideOasisCoreClient()
                // Skipped once setPlayerView has found the player configuration's compose flag
                // unset. The view's compose setting then comes from the player configuration, not
                // from the core client.
                if (isComposePlayerConfigEnabled) {
                    playerView?.let { playerView ->
                        playerView.useCompose = client.useComposeConfig
                    }
                }
                swapClient(client)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                val error = OasisError(OasisErrorType.UNKNOWN, message = e.message, cause = e)
                uiHolder.reset()
                uiHolder.setState(UiStateData(error = error))
                throw e
            }
        }
    }

    protected open fun setupClient(client: OasisPlayerClient, state: PlayerState) {
        (client as? OasisCoreClient)?.setup(this.ui, this.fullscreenCoordinator, this.trackerHolder)
        client.lifecycleOwner = lifecycleOwner
        playerView?.let { playerView ->
            client.attachPlayerView(playerView)
        }
        // Event handlers, obstructions and the enhancer are replayed from the player's own
        // records, because the new client has seen none of the earlier calls.
        coreEventHandlers.forEach { (event, listeners) ->
            (client as? OasisCoreClient)?.registerEventListener(event, listeners)
        }
        friendlyObstructionViews.forEach { client.addFriendlyObstruction(it) }
        client.setContentResourceEnhancer(contentResourceEnhancer)
        // Player state is applied last, after the view, listeners and enhancer are wired.
        client.playerState = state
    }

    private fun cancelOasisCoreClientCreation() {
        coreClientJob?.cancel()
        coreClientJob = null
    }

    /**
     * The state is read from the outgoing client before the swap and applied to the new one in
     * setupClient. Callers made through this.client after the assignment already reach the new
     * client.
     */
    protected fun swapClient(newClient: OasisPlayerClient) {
        if (this.client === newClient) {
            return
        }
        this.cancelOasisCoreClientCreation()

        // swap core client so that any call is forwarded and applied to the new client.
        // destroy the old client and assign the new one
        val currentClient = this.client
        val playerState = currentClient.playerState
        this.client = newClient

        setupClient(newClient, playerState)

        // The BootstrapClient is only dropped, never destroyed. A real outgoing client is
        // destroyed later on the main thread.
        if (currentClient !is BootstrapClient) {
            GlobalScope.launch(Dispatchers.Main) {
                // destroy the old one
                currentClient.destroy()
            }
        }
    }

    /**
     * Attaches the given [PlayerView] to the player.
     */
    fun setPlayerView(view: PlayerView?) {
        Utils.checkMainThread()

        if (lifecycleOwner == null) {
            Timber.w("No lifecycle owner has been set for the player. " +
                "Please set OasisPlayer.lifecycleOwner to ensure that the player can properly handle lifecycle changes")
        }

        setPlayerView(view, true)
    }

    /**
     * @param [releaseCurrentSurfaceView] True if the internal SurfaceView (if existing) attached to the current [PlayerView] must be released.
     */
    private fun setPlayerView(view: PlayerView?, releaseCurrentSurfaceView: Boolean) {
        // Setting the same view again is a no-op, so the client is not detached and reattached.
        if (playerView === view) {
            return
        }

        // Detach happens before the field changes so the client lets go of the old view.
        client.detachPlayerView(releaseSurfaceView = releaseCurrentSurfaceView)
        playerView?.oasisPlayer = null
        playerView = view

        if (view == null) {
            return
        } else {
            val playerConfiguration = environment.playerConfiguration.composeConfig
            if (!playerConfiguration.first) {
                isComposePlayerConfigEnabled = false
                playerView?.useCompose = playerConfiguration.second
            }
        }

        // Remove the current OasisPlayer as the view can be used only with one OasisPlayer
        view.oasisPlayer?.setPlayerView(null, false)
        view.oasisPlayer = this
        client.attachPlayerView(view)
    }

    /**
     * Register an UI that uses the controller's state.
     */
    fun addUi(ui: UiInterface) {
        Utils.checkMainThread()
        this.uiHolder.addUi(ui)
    }

    /**
     * De-register the given UI.
     */
    fun removeUi(ui: UiInterface) {
        Utils.checkMainThread()
        this.uiHolder.removeUi(ui)
    }

    fun addFriendlyObstruction(view: View) {
        // Kept locally so the next swapped-in client receives the same obstructions.
        friendlyObstructionViews.add(view)
        client.addFriendlyObstruction(view)
    }

    fun removeFriendlyObstruction(view: View) {
        friendlyObstructionViews.remove(view)
        client.removeFriendlyObstruction(view)
    }

    fun addTracker(tracker: TrackerInterface) {
        trackerHolder.addTracker(tracker)
    }

    fun removeTracker(tracker: TrackerInterface) {
        trackerHolder.removeTracker(tracker)
    }

    /**
     * Allows you to register a token callback.
     *
     * @param callback a callback that resolves to a map of token types to their values.
     */
    fun registerTokenCallback(callback: () -> Map<OasisTokenType, Any>) =
        client.registerTokenCallback(callback)

    /**
     * Sets the given [ContentResource].
     *
     * @param contentResource The [ContentResource] you want to play
     */
    fun setContentResource(contentResource: ContentResource) {
        Utils.checkMainThread()

        client.setContent(contentResource)
    }

    /**
     * Adds a content resource at the end of the playlist.
     *
     * @param contentResource The [ContentResource] you want to play
     */
    fun addContent(contentResource: ContentResource) {
        addContent(listOf(contentResource))
    }

    open fun addContent(contentResources: List<ContentResource>) {
        Utils.checkMainThread()

        client.addContent(contentResources)
    }

    open fun removeContentAtIndex(index: Int) {
        Utils.checkMainThread()

        client.removeContentAtIndex(index)
    }

    fun getPlaylistIndex() = client.playlistIndex

    open fun setPlaylistIndex(index: Int) {
        Utils.checkMainThread()

        client.setPlaylistIndex(index)
    }

    /**
     * Will play the current content.
     */
    fun play() {
        Utils.checkMainThread()

        client.play()
    }

    /**
     * Will pause the current content.
     */
    fun pause() {
        Utils.checkMainThread()

        client.pause()
    }

    /**
     * Will seek to the given position in the current content.
     * A position of `0.0` seeks the stream to head in a livestream.
     *
     * @param seconds the position to seek to in seconds
     */
    fun seekTo(seconds: Double) {
        Utils.checkMainThread()

        client.seekTo(seconds)
    }

    /**
     * Seek to absolute timestamp.
     *
     * @param timestamp Date object represents absolute timestamp to seek
     */
    fun seekTo(timestamp: Date) {
        Utils.checkMainThread()

        // Passes epoch milliseconds to the same seekTo as seconds: the client's secondsOrTimestamp
        // takes either.
        client.seekTo(timestamp.time.toDouble())
    }

    /**
     * Will seek to live.
     * A position of `0.0` seeks the stream to head in a livestream.
     */
    fun seekToLive() {
        Utils.checkMainThread()

        client.seekTo(0.0)
    }

    /**
     * Will mute the player.
     */
    fun mute() {
        Utils.checkMainThread()

        client.mute()
    }

    /**
     * Will unmute the player.
     */
    fun unmute() {
        Utils.checkMainThread()

        client.unmute()
    }

    /**
     * Sets the repeat mode of the player.
     */
    fun setRepeatMode(repeatMode: RepeatMode = RepeatMode.Off) {
        Utils.checkMainThread()

        client.setRepeatMode(repeatMode)
    }

    /**
     * Register a listener for the specified media player event.
     */
    fun on(
        event: OasisCoreEvent,
        handler: OasisPlayerEventHandlerFunction
    ) {
        Utils.checkMainThread()

        // Handlers are also kept here so that setupClient can register them again on every client
        // swapped in later. This is why handlers added before the core client exists still fire.
        val allHandlers = coreEventHandlers[event] ?: mutableListOf<OasisPlayerEventHandlerFunction>().also {
            coreEventHandlers[event] = it
        }
        allHandlers.add(handler)

        client.registerEventListener(
            event,
            handler
        )
    }

    /**
     * Removes the given listener for the specified media player event.
     */
    fun off(
        event: OasisCoreEvent,
        handler: OasisPlayerEventHandlerFunction
    ) {
        Utils.checkMainThread()

        // Removing from the stored list keeps setupClient from registering the handler again on
        // the next swapped-in client.
        val allHandlers = coreEventHandlers[event] ?: mutableListOf<OasisPlayerEventHandlerFunction>().also {
            coreEventHandlers[event] = it
        }
        allHandlers.remove(handler)

        client.removeEventListener(
            event,
            handler
        )
    }

    private fun askForRecommendations() {
        val nowPlaying = this.uiHolder.latestUiState.nowPlaying
        // Nothing happens when nothing is playing or no provider is set.
        nowPlaying ?: return

        val recommendationsProvider = this.recommendationsProvider ?: return
        scope.launch {
            val recommendations = recommendationsProvider.provideRecommendations(nowPlaying)

            (this@OasisPlayer.client as? OasisCoreClient)?.setRecommendations(recommendations)
        }
    }

    fun requestLivestreamMidroll(maxNonSponsorAdsCount: Int?) {
        // Seek to live before requesting the midroll
        seekToLive()

        // Only a core client has playback. Before it exists, the midroll request does nothing.
        val coreClient = client as? OasisCoreClient
        coreClient?.playback?.emitCustomMetadata(maxNonSponsorAdsCount)
    }

    /*
     * MEDIA SESSION
     */

    private val mediaSessionListeners = CopyOnWriteArraySet<MediaSessionListener>()

    fun addMediaSessionListener(mediaSessionListener: MediaSessionListener) {
        // A listener added after the session exists is notified at once, so it never misses the
        // creation.
        this.mediaSessionListeners.add(mediaSessionListener)
        // If media session already exists, notify the listener
        this.oasisMediaSession?.let { mediaSession ->
            mediaSessionListener.onMediaSessionCreated(mediaSession)
        }
    }

    fun removeMediaSessionListener(mediaSessionListener: MediaSessionListener) {
        this.mediaSessionListeners.remove(mediaSessionListener)
    }

    internal fun clearMediaSessionListeners() {
        this.mediaSessionListeners.clear()
    }

    /**
     * Creates a media session, or returns the existing one.
     */
    fun startMediaSession(): OasisMediaSession {
        val currentMediaSession = this.oasisMediaSession
        if (currentMediaSession != null) {
            return currentMediaSession
        }

        // Only created when none exists, so repeated calls return the same session.
        val mediaSession = OasisMediaSession(this)
        this.oasisMediaSession = mediaSession

        mediaSessionListeners.forEach { listener -> listener.onMediaSessionCreated(mediaSession) }

        return mediaSession
    }

    /**
     * Creates a media session with already created media session object.
     *
     * @param precreatedMediaSession Already created media session to use
     */
    fun startMediaSession(precreatedMediaSession: MediaSessionCompat): OasisMediaSession {
        // Unlike the no-argument overload, this always builds a new session from the given one and
        // notifies listeners again.
        val mediaSession = OasisMediaSession(
            player = this,
            mediaSession = precreatedMediaSession,
        )
        this.oasisMediaSession = mediaSession

        mediaSessionListeners.forEach { listener -> listener.onMediaSessionCreated(mediaSession) }

        return mediaSession
    }

    fun releaseMediaSession() {
        val mediaSession = this.oasisMediaSession
        if (mediaSession != null) {
            // Listeners are told before the session is released, so they can still use it.
            mediaSessionListeners.forEach { listener -> listener.onMediaSessionRelease(mediaSession) }

            mediaSession.releaseMediaSession()
        }
        // Cleared even when no session existed, so the next startMediaSession creates a new one.
        this.oasisMediaSession = null
    }

    data class PlayerState(
        val playWhenReady: Boolean = false,
        val audioOnly: Boolean = false,
        val muted: Boolean = false,
        val contentResources: List<ContentResource> = emptyList(),
        val playlistIndex: Int? = null,
        val silentPlayback: Boolean = false,
        val position: Double? = null,
        val duration: Double? = null,
        val tokenCallback: (() -> Map<OasisTokenType, Any?>)? = null
    ) : Parcelable {

        /**
         * No file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Field order here is the wire format and must match createFromParcel exactly. Nullable
         * fields are written as an int flag (0 = null, 1 = present) followed by the value, so an
         * absent position costs one int, not an int and a double.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (playWhenReady) 1 else 0)
            dest.writeInt(if (audioOnly) 1 else 0)
            dest.writeInt(if (muted) 1 else 0)
            dest.writeInt(contentResources.size)
            contentResources.forEach { contentResource ->
                contentResource.writeToParcel(dest, flags)
            }
            if (playlistIndex == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(playlistIndex)
            }
            dest.writeInt(if (silentPlayback) 1 else 0)
            position?.run {
                dest.writeInt(1)
                dest.writeDouble(this)
            } ?: run {
                dest.writeInt(0)
            }
            duration?.run {
                dest.writeInt(1)
                dest.writeDouble(this)
            } ?: run {
                dest.writeInt(0)
            }
            dest.writeSerializable(tokenCallback as Serializable?)
        }

        companion object CREATOR : Parcelable.Creator<PlayerState> {
            /**
             * Reads in the same order writeToParcel wrote. A count of 3 rebuilds three
             * ContentResource entries before playlistIndex is read.
             */
            override fun createFromParcel(source: Parcel): PlayerState {
                return PlayerState(
                    playWhenReady = source.readInt() != 0,
                    audioOnly = source.readInt() != 0,
                    muted = source.readInt() != 0,
                    contentResources = List(source.readInt()) { ContentResource.CREATOR.createFromParcel(source) },
                    playlistIndex = if (source.readInt() == 0) null else source.readInt(),
                    silentPlayback = source.readInt() != 0,
                    position = if (source.readInt() == 0) null else source.readDouble(),
                    duration = if (source.readInt() == 0) null else source.readDouble(),
                    tokenCallback = source.readSerializable() as (() -> Map<OasisTokenType, Any?>)?
                )
            }

            override fun newArray(size: Int): Array<PlayerState?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Stops playback.
     *
     * If [keepMediaSession] is `false`, the media session, if it exists, will be released, else the player keeps the media session.
     */
    fun destroy(
        abortReason: String? = null,
        keepMediaSession: Boolean = false,
        cb: (() -> Unit)? = null
    ) {
        // After the first destroy, any further call only invokes the callback.
        if (isDestroyed) {
            cb?.invoke()
            return
        }
        if (!keepMediaSession) {
            releaseMediaSession()
        }
        // Not cancelled with the player's scope, which onDestroy cancels, so that the callback runs.
        scope.launch(NonCancellable) {
            destroyAndJoin(abortReason)
            cb?.invoke()
        }
    }

    suspend fun destroyAndJoin(abortReason: String? = null) = withContext(Dispatchers.Main) {
        // compareAndSet lets onDestroy run at most once, even if destroy and destroyAndJoin are
        // called concurrently or repeatedly.
        if (atomicIsDestroyed.compareAndSet(false, true)) {
            onDestroy(abortReason)
        }
    }

    protected open suspend fun onDestroy(abortReason: String?) {
        Timber.d("OasisPlayer DESTROY")

        fullscreenCoordinator.removeAllFullscreenListeners()

        this.uiHolder.clear()

        playerView?.oasisPlayer = null
        playerView = null

        client.destroy(abortReason)
        // Calls made after destroy go to a fresh BootstrapClient instead of the destroyed client.
        client = BootstrapClient()

        friendlyObstructionViews.clear()
        coreEventHandlers.clear()

        // The scope is cancelled last, so jobs launched on it stop after teardown.
        scope.cancel()
    }

    interface MediaSessionListener {
        fun onMediaSessionCreated(mediaSession: OasisMediaSession) {}

        fun onMediaSessionRelease(mediaSession: OasisMediaSession) {}
    }
}
