/*
 * Bridges a JS-side playback API and a native ExoPlayer-backed player. JS calls arrive through the
 * PlaybackPlayerApi methods, which switch to the main thread and drive videoPlayer. Player
 * callbacks flow back through PlayerStateListenerImpl into emitEvent and on to jsApi. All
 * coroutines run on the main dispatcher under one SupervisorJob, which destroy cancels. The State
 * value ties the host lifecycle to the player: release snapshots a Ready playback into Stopped and
 * frees the player, restore builds a new player and reloads the saved source, and READY returns
 * the state to Ready; while Stopped, emitEvent drops every event outside the allow-list.
 */
package de.renmezo.oasisplayer.playback

import android.content.Context
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.common.Format
import androidx.media3.common.Player
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorMessage
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.player.AudioTrackState
import de.renmezo.oasisplayer.player.ExoPlayerInterfaceImpl
import de.renmezo.oasisplayer.player.JSSource
import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.PlayerInterface
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player.SubtitleState
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.FullscreenListener
import de.renmezo.oasisplayer.player_api.RepeatMode
import de.renmezo.oasisplayer.utils.LogUtil
import timber.log.Timber
import de.renmezo.oasisplayer.widget.video.PlayerView
import de.renmezo.oasisplayer.widget.video.VideoViewHandler
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer

// Events that are still emitted while the playback is stopped
private val EVENTS_DURING_STOP_ALLOW_LIST: List<NativePlaybackEvent> =
    listOf(
        NativePlaybackEvent.ON_APP_FOREGROUNDED,
        NativePlaybackEvent.ON_APP_BACKGROUNDED,
        NativePlaybackEvent.ON_FULLSCREEN_ENTERED,
        NativePlaybackEvent.ON_FULLSCREEN_EXITED,
        NativePlaybackEvent.ON_VOLUME_CHANGED,
        NativePlaybackEvent.ON_AUDIO_TRACKS_UPDATED,
        NativePlaybackEvent.ON_SUBTITLES_UPDATED,
        NativePlaybackEvent.ON_AUDIO_TRACK_SELECTED
    )

/**
 * Coordinates playback state/data propagation between JS and Native.
 */
@InternalOasisApi
class Playback(
    private val context: Context,
    jsBridge: JsBridge,
    private var fullscreenCoordinator: FullscreenCoordinator
) : CoroutineScope, PlaybackPlayerApi {

    // Shared by all instances; it is incremented in init and decremented in finalize, and is used
    // only to report the live instance count in logs.
    companion object {
        private var instanceCounter = 0
    }

    // Because it is a SupervisorJob, a failing child does not cancel its siblings; destroy cancels
    // it, and with it every pending load, seek and cut-in coroutine.
    private val rootJob: CompletableJob = SupervisorJob() // parent of all playback coroutines
    // Routes uncaught failures of launched coroutines into the listener's onError, so they reach
    // JS as ON_ERROR; failures inside async blocks stay in the returned Deferred instead.
    private val coroutineExceptionHandler =
        CoroutineExceptionHandler { context, throwable -> handleCoroutineException(context, throwable) }
    // Every launch and async on this scope runs on the main thread, which is where the player and
    // views are touched.
    override val coroutineContext: CoroutineContext =
        rootJob + Dispatchers.Main + coroutineExceptionHandler

    // Held weakly so this object does not keep a view alive; playerView can return null once the
    // view has been collected.
    private var playerViewRef = WeakReference<PlayerView?>(null)
    val playerView: PlayerView? get() = playerViewRef.get()

    private val videoViewHandler = VideoViewHandler()

    // The setter keeps the value here and also pushes it into the current videoPlayer, so restore
    // can reapply it to a newly built player.
    var audioOnly: Boolean = false
        set(value) {
            field = value
            videoPlayer.audioOnly = value
        }

    var silentPlayback: Boolean = false
        set(value) {
            field = value
            videoPlayer.silentPlayback = value
        }

    // Maps to the media3 Player repeat constants; restore assigns this property to itself so the
    // setter runs against the new player.
    var repeatMode: RepeatMode = RepeatMode.Off
        set(value) {
            field = value
            videoPlayer.setRepeatMode(
                when (value) {
                    RepeatMode.Off -> Player.REPEAT_MODE_OFF
                    RepeatMode.One -> Player.REPEAT_MODE_ONE
                    RepeatMode.All -> Player.REPEAT_MODE_ALL
                }
            )
        }

    private var lifecycleOwnerRef = WeakReference<LifecycleOwner?>(null)

    // The observer moves from the old owner to the new one, so only one host lifecycle drives
    // restore on start and release on stop; setting null only detaches it.
    var lifecycleOwner: LifecycleOwner?
        get() = lifecycleOwnerRef.get()
        set(value) {
            lifecycleOwnerRef.get()?.lifecycle?.removeObserver(lifecycleObserver)
            lifecycleOwnerRef = WeakReference(value)
            value?.lifecycle?.addObserver(lifecycleObserver)
        }

    // Replaced by restore after release, so code must read this field each time rather than keep
    // the old instance.
    internal var videoPlayer = ExoPlayerInterfaceImpl(context, "oasisExoPlayer")

    private val playerStateListener = PlayerStateListenerImpl()

    // New until the first READY; Ready while a player is live; Stopped holds what release saved,
    // so restore can reload the same source at the same position and play state.
    sealed class State {
        object New : State()
        object Ready : State()
        data class Stopped(
            val source: JsonObjectWrapper,
            val lastPositionInfo: JsonObjectWrapper, // Reported as position info while stopped
            val playWhenReady: Boolean,
            val isMuted: Boolean,
            // Last position in seconds, used to resume playback
            val lastPosition: Double?
        ) : State()
    }

    // Cleared only by reset; once PREPARED has set it, BUFFERING is treated as a stall instead of
    // initial buffering.
    internal var isSourceLoaded = false // true once the current source has been loaded
    // Cleared at the start of each load and set by PREPARED; the seek methods do nothing while it
    // is false.
    internal var isPlayerPrepared = false // it's set to true when the player has been prepared

    internal var state: State = State.New
    internal var lastSource: JsonObjectWrapper? = null
    // Shared by overlapping loads: PREPARED completes it, a load error completes it exceptionally,
    // and release or onError cancel it.
    internal var loadSourceDeferred: CompletableDeferred<Unit>? = null

    // App-wide foreground and background events; both are in the allow-list, so JS still receives
    // them while stopped.
    private val processLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            Timber.d("### process lifecycle observer onStart")
            emitEvent(NativePlaybackEvent.ON_APP_FOREGROUNDED)
        }

        override fun onStop(owner: LifecycleOwner) {
            Timber.d("### process lifecycle observer onStop")
            emitEvent(NativePlaybackEvent.ON_APP_BACKGROUNDED)
        }
    }

    // Host lifecycle: onStart rebuilds playback if it was stopped, and onStop saves the playback
    // state and frees the player.
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
        }
        override fun onPause(owner: LifecycleOwner) {
        }
        override fun onStart(owner: LifecycleOwner) {
            restore()
        }
        override fun onStop(owner: LifecycleOwner) {
            release()
        }
    }

    private val fullscreenListener = object : FullscreenListener {
        override fun onFullscreenChanged(fullscreen: Boolean) {
            emitEvent(
                if (fullscreen) NativePlaybackEvent.ON_FULLSCREEN_ENTERED
                else NativePlaybackEvent.ON_FULLSCREEN_EXITED
            )
        }
    }

    /**
     * JS value of the playback API created on the JS side.
     */
    var jsApiValue: JsValue? = null

    /**
     * This is a way to communicate with JS API's
     */
    private var jsApi: PlaybackJsApi? = null

    init {
        // Observe lifecycle event of the player
        videoPlayer.addPlayerStateListener(playerStateListener)
        // Add fullscreen change listener
        fullscreenCoordinator.addFullscreenListener(fullscreenListener)

        ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleObserver)

        // Order matters: the JS-to-native adapter must exist before the JS expression that
        // receives it is evaluated, and the native-to-JS interface can only be registered on the
        // resulting JsValue.
        val adapter = jsBridge.registerJsToNativeInterface(Playback::class, this)
        jsApiValue = JsValue(
            jsBridge,
            "oasisNative.createPlaybackApi({nativePlayerApi: $adapter})"
        )

        val apiJsBridge = jsApiValue!!.jsBridge
        // Registration is blocking, so emitEvent works as soon as construction returns; a JsValue
        // without a bridge makes the constructor throw.
        jsApi = if (apiJsBridge != null) {
            apiJsBridge.registerNativeToJsInterfaceBlocking(
                jsApiValue!!,
                PlaybackJsApi::class,
                false,
                null
            )
        } else {
            throw JsBridgeError.NativeToJsRegistrationError(
                PlaybackJsApi::class,
                null,
                "Cannot map JS value to native object because the JS interpreter has been destroyed"
            )
        }

        Timber.d("Registered Playback nativeToJs API, JS value = $jsApiValue")
        Timber.d("Playback INIT - ${++instanceCounter} instances")
    }

    /**
     * Sets the [PlayerView] and emits ON_READY when a view has been set.
     */
    fun setPlayerView(newPlayerView: PlayerView?) {
        // Only a non-null view triggers ON_READY; passing null just drops the reference.
        playerViewRef = WeakReference(newPlayerView)
        newPlayerView?.let {
            emitEvent(NativePlaybackEvent.ON_READY)
        }
    }

    fun isSeeking(): Boolean {
        return videoPlayer.isSeeking
    }

    protected fun finalize() {
        instanceCounter--
        Timber.d("Playback FINALIZE - $instanceCounter instances")
    }

    fun attachPlayerView(playerView: PlayerView, releasePreviousSurfaceView: Boolean) {
        // setPlayerView runs first, so ON_READY is emitted before the surface is attached.
        setPlayerView(playerView)
        videoViewHandler.attach(playerView, videoPlayer, releasePreviousSurfaceView)
    }

    fun detachPlayerView(releaseSurfaceView: Boolean) {
        setPlayerView(null)
        videoViewHandler.detach(videoPlayer, releaseSurfaceView)
    }

    /**
     * Should be called when the Playback instance is not needed anymore.
     */
    override fun destroy() {
        // jsApi is cleared at the end of a completed destroy, so later calls stop here; a call
        // made while the first is still running gets past this check and is stopped by the
        // isActive check below.
        if (jsApi == null) {
            return
        }
        Timber.d("Playback DESTROY")
        // We have to use GlobalScope here because we are going to cancel the job of the main scope.
        GlobalScope.launch(Dispatchers.Main) {
            if (!rootJob.isActive) {
                Timber.d("Playback won't be destroyed because the main coroutine Job is not active")
                return@launch
            }
            // Cancel all children and updates of the playback
            rootJob.cancelAndJoin()
            // Observers and listeners are removed only after every child has finished, so no
            // running coroutine sees them half removed.
            ProcessLifecycleOwner.get().lifecycle.removeObserver(processLifecycleObserver)
            lifecycleOwner = null
            fullscreenCoordinator.removeFullscreenListener(fullscreenListener)
            // set player view null to avoid exceptions with display surfaces
            setPlayerView(null)
            videoPlayer.removePlayerStateListener(playerStateListener)
            // Explicitly set the jsApiValue to free the references
            jsApi = null
            jsApiValue = null
        }
    }

    override fun loadSource(source: JsonObjectWrapper, initialPositionSec: Double?): Deferred<Unit> {
        // The Deferred completes when the player reports PREPARED, or fails with the parse or
        // setContent error; JS can await it.
        return async {
            loadSourceAsync(source, initialPositionSec)
        }
    }

    // Only sets playWhenReady; the player's PLAY event is what produces ON_PLAYING.
    override fun play() = runOnMainThread {
        Timber.d("play()")
        videoPlayer.playWhenReady = true
    }

    override fun pause() = runOnMainThread {
        Timber.d("pause()")
        videoPlayer.playWhenReady = false
    }

    // Clearing isSourceLoaded makes the next BUFFERING count as initial buffering rather than a
    // stall.
    override fun reset() = runOnMainThread {
        Timber.d("reset()")
        videoPlayer.stop()
        isSourceLoaded = false
    }

    // Off the main thread, the caller is blocked until the main thread has read the value.
    override fun getVolume(): Float = runBlockingInMainThread {
        Timber.v("getVolume()")
        videoPlayer.getDeviceVolume()
    }

    override fun setVolume(volume: Float, origin: String?) = runOnMainThread {
        Timber.d("setVolume(volume=$volume, origin=$origin)")
    }

    override fun isMuted(): Boolean = runBlockingInMainThread {
        Timber.d("isMuted()")
        videoPlayer.isMuted()
    }

    override fun mute(origin: String?) = runOnMainThread {
        Timber.d("mute($origin)")
        videoPlayer.mute(true, origin)
    }

    override fun unmute(origin: String?) = runOnMainThread {
        Timber.d("unmute($origin)")
        videoPlayer.mute(false, origin)
    }

    override fun enterFullscreen() = runOnMainThread {
        Timber.d("enterFullscreen()")
        fullscreenCoordinator.setFullscreen(true)
    }

    override fun exitFullscreen() = runOnMainThread {
        Timber.d("exitFullscreen()")
        fullscreenCoordinator.setFullscreen(false)
    }

    // Converts milliseconds to seconds: 90500 ms gives 90.5, and a negative value, such as an
    // unknown duration, gives null.
    override fun getDuration(): Double? = runBlockingInMainThread {
        Timber.d("getDuration()")
        videoPlayer.getDuration()
            ?.toDouble()
            ?.takeUnless { it < 0 }
            ?.let { it / 1000 }
    }

    // While stopped, the snapshot taken by release is returned, so JS sees a frozen position
    // instead of a query to a released player.
    override fun getCurrentPositionInfo(): JsonObjectWrapper = runBlockingInMainThread {
        return@runBlockingInMainThread when (val playbackState = state) { // Is stopped?
            is State.Stopped -> {
                Timber.d("getCurrentPositionInfo $state")
                playbackState.lastPositionInfo
            }
            else -> {
                Timber.d("getCurrentPositionInfo $state")
                // For example, a position of 12345 ms and a buffered position of 20000 ms give
                // position 12.345 and bufferedTimeRanges [[12.345, 20.0]].
                val currentPosition = videoPlayer.getCurrentPosition().toDouble() / 1000
                val bufferedPosition = videoPlayer.getBufferedPosition().toDouble() / 1000
                // When the player has no timestamp or live distance, these are sent as Undefined
                // rather than as null.
                val currentTimestamp = videoPlayer.getCurrentTimestamp()?.time
                val distanceToLive = videoPlayer.getDistanceToLive()?.let { it / 1000.0 }

                JsonObjectWrapper(
                    "position" to currentPosition,
                    "msecsSinceEpoch" to (currentTimestamp ?: JsonObjectWrapper.Undefined),
                    "distanceToLive" to (distanceToLive ?: JsonObjectWrapper.Undefined),
                    "isSeeking" to isSeeking(),
                    "bufferedTimeRanges" to arrayOf(arrayOf(currentPosition, bufferedPosition))
                )
            }
        }
    }

    // A null range from the player becomes an empty array.
    override fun getSeekableRange(): DoubleArray = runBlockingInMainThread {
        (videoPlayer.getSeekableRange() ?: DoubleArray(0))
            .also { Timber.d("getSeekableRange -> [${it.getOrNull(0)?.let { "$it, " }} ${it.getOrNull(1)}]") }
    }

    // Seconds become whole milliseconds, so 12.5 becomes 12500. ON_SEEK goes out before the seek,
    // so JS sees it ahead of the ON_SEEKED from onSeekTo.
    override fun seek(seekTo: Double): Deferred<Unit> = async {
        Timber.d("seek($seekTo) - isPlayerPrepared = $isPlayerPrepared")
        if (isPlayerPrepared) {
            emitEvent(NativePlaybackEvent.ON_SEEK)
            videoPlayer.seekTo((seekTo * 1000).toLong())
        } else {
            Timber.w("Playback.seek() was called before the player has been prepared and will be ignored.")
        }
    }

    // Seeks to an absolute wall-clock time; the resulting ON_SEEKED carries msecsSinceEpoch
    // instead of a position.
    override fun seekToMsecsSinceEpoch(msecs: Long): Deferred<Unit> = async {
        Timber.d("seekToMsecsSinceEpoch($msecs) - isPlayerPrepared = $isPlayerPrepared")
        if (isPlayerPrepared) {
            emitEvent(NativePlaybackEvent.ON_SEEK)
            videoPlayer.seekTo(Date(msecs))
        } else {
            Timber.w("Playback.seekToMsecsSinceEpoch() was called before the player has been prepared and will be ignored.")
        }
    }

    override fun seekToLive(): Deferred<Unit> = async {
        Timber.d("seekToLive() - isPlayerPrepared = $isPlayerPrepared")
        // As in the other seeks, an ignored call still completes its Deferred normally.
        if (isPlayerPrepared) {
            // Emit an ON_SEEK event
            emitEvent(NativePlaybackEvent.ON_SEEK)
            // Seek to live via the video player
            videoPlayer.seekToLive()
        } else {
            Timber.w("Playback.seekToLive() was called before the player has been prepared and will be ignored.")
        }
    }

    override fun isStalled(): Boolean = runBlockingInMainThread {
        Timber.d("isStalled()")
        videoPlayer.isStalled
    }

    override fun isFullscreen(): Boolean? = runBlockingInMainThread {
        fullscreenCoordinator.isFullscreen().also {
            Timber.d("isFullscreen() = $it")
        }
    }

    // Reads the player on the calling thread, unlike the other getters, which go through the main
    // thread.
    override fun isSilentPlayback(): Boolean = videoPlayer.silentPlayback.also {
        Timber.d("isSilentPlayback() = $it")
    }

    // Reports the player's own flag, not the audioOnly property of this class.
    override fun isAudioOnly(): Boolean? = runBlockingInMainThread {
        videoPlayer.isAudioOnly
    }

    // Without a view, both width and height are 0.
    override fun getBoundingClientRect(): JsonObjectWrapper = runBlockingInMainThread {
        val view = playerView
        JsonObjectWrapper(
            "width" to (view?.width ?: 0),
            "height" to (view?.height ?: 0)
        )
    }

    // Returns the first source unchanged; an empty array makes first() throw
    // NoSuchElementException.
    override fun getPreferredSource(sources: Array<JsonObjectWrapper>): JsonObjectWrapper =
        runBlockingInMainThread {
            sources.first()
        }

    override fun selectSubtitle(subtitle: JsonObjectWrapper) {
        Timber.d("Subtitle selected($subtitle)")

        try {
            // Parsing runs on the calling thread and only the player call moves to main; a
            // malformed or mismatched payload is logged and dropped without any event.
            val subtitleState = JSON.decodeFromString(
                SubtitleState.serializer(), subtitle.jsonString
            )
            val selectedSubtitle = Subtitle(
                label = subtitleState.label,
                language = subtitleState.language
            )

            launch(Dispatchers.Main) { // switch to main thread to execute player interactions
                videoPlayer.selectSubtitle(selectedSubtitle)
            }
        } catch (serializationException: SerializationException) {
            Timber.e(serializationException, "Could not parse selected subtitle")
        } catch (illegalArgumentException: IllegalArgumentException) {
            Timber.e(illegalArgumentException, "Could not parse selected subtitle: incompatible type")
        }
    }

    // Unlike selectSubtitle, parsing also runs on main and any exception is logged and swallowed.
    // On success, ON_AUDIO_TRACK_SELECTED echoes the track together with the payload's origin,
    // which defaults to the API origin.
    override fun selectAudioTrack(audioTrack: JsonObjectWrapper) = runOnMainThread {
        Timber.d("AudioTrack selected($audioTrack)")
        try {
            JSON.decodeFromString(
                AudioTrackState.serializer(), audioTrack.jsonString
            ).let {
                val oasisAudioTrack = OasisAudioTrack(it.label, it.language)
                videoPlayer.selectAudioTrack(oasisAudioTrack)
                emitEvent(
                    NativePlaybackEvent.ON_AUDIO_TRACK_SELECTED,
                    JsonObjectWrapper(
                        "id" to oasisAudioTrack.id,
                        "label" to oasisAudioTrack.label,
                        "language" to oasisAudioTrack.language,
                        "origin" to it.origin
                    )
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Could not parse selected audio track")
        }
    }

    override fun startCutInAd(cutInAd: JsValue) {
        // Runs on the main thread, where the player and views are accessed.
        launch(Dispatchers.Main) {
            startCutInAdAsync(cutInAd)
        }
    }

    // Hides the cut-in on the current view; with no view set, nothing happens.
    override fun stopCutInAd() = runOnMainThread {
        playerView?.hideCutin()
    }

    // region states

    private fun release() {
        Timber.d("### release()")
        // The snapshot is taken only from Ready with a known source, and before reset and release
        // so that position, play state and mute still come from the live player. From any other
        // state the previous state is kept, so restore acts only if that state was already
        // Stopped.
        state.let { state ->
            val source = lastSource
            if (state is State.Ready && source != null) {
                this.state = State.Stopped(
                    source = source,
                    lastPositionInfo = getCurrentPositionInfo(),
                    playWhenReady = videoPlayer.playWhenReady,
                    isMuted = videoPlayer.isMuted(),
                    lastPosition = videoPlayer.getCurrentPosition().toDouble() / 1000
                )
            }
        }
        // Cancelling fails any caller awaiting the load; with state now Stopped, events triggered
        // by reset are filtered unless they are allow-listed.
        loadSourceDeferred?.cancel()
        reset()
        // The listener is removed before release so the old player reports nothing more; restore
        // adds it to the new player.
        videoPlayer.removePlayerStateListener(playerStateListener)
        videoPlayer.release()
        videoViewHandler.release()
    }

    // Frees the view, surface and player without saving a Stopped snapshot and without removing
    // the listener.
    internal fun releasePlayer() {
        detachPlayerView(releaseSurfaceView = true)
        videoViewHandler.release()
        videoPlayer.release()
    }

    private fun restore() {
        Timber.d("### restore()")
        (state as? State.Stopped)?.let { stopped ->
            videoPlayer = ExoPlayerInterfaceImpl(context, "oasisExoPlayer")
            videoPlayer.addPlayerStateListener(playerStateListener)
            videoPlayer.silentPlayback = silentPlayback
            videoPlayer.mute(stopped.isMuted, null)
            videoPlayer.audioOnly = audioOnly
            // Self-assignment runs the setter, which pushes the mode into the new player.
            repeatMode = repeatMode
            playerView?.let {
                attachPlayerView(it, false)
            }

            // State stays Stopped until READY arrives; meanwhile loadSourceAsync applies the saved
            // playWhenReady, and ON_SOURCE_LOAD is filtered out.
            loadSource(stopped.source, stopped.lastPosition)
        }
    }

    // endregion

    /**
     * Execute the [block] in the main thread.
     *
     * @param [block] the code to be executed in the main thread.
     */
    internal fun runOnMainThread(block: () -> Unit) {
        // On main, the block runs at once; elsewhere it is queued on the main dispatcher and the
        // caller returns before it has run.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            block()
        } else {
            launch { block() }
        }
    }

    /**
     * Execute the [block] in the main thread and wait for the code to be executed.
     *
     * @param [block] the code to be executed in the main thread.
     */
    private fun <T> runBlockingInMainThread(block: () -> T): T {
        // Off main, runBlocking with this scope's context dispatches the block to the main thread
        // and parks the caller until it returns; on main the block runs directly, so the main
        // thread never waits on itself.
        return if (Thread.currentThread() == Looper.getMainLooper().thread) {
            block()
        } else {
            // Start a coroutine in the current thread and wait for the result
            runBlocking(coroutineContext) { block() }
        }
    }

    /**
     * Emits the given [NativePlaybackEvent] to the JavaScript bridge.
     */
    internal fun emitEvent(nativePlayerEvent: NativePlaybackEvent, payload: JsonObjectWrapper = JsonObjectWrapper.Undefined) {
        // Do not emit events if the main playback has been stopped, except for the events from an allow-list
        when (state) {
            is State.Stopped -> {
                // For example, ON_PLAYING is dropped while stopped, but ON_VOLUME_CHANGED still
                // goes through.
                if (nativePlayerEvent !in EVENTS_DURING_STOP_ALLOW_LIST) {
                    Timber.d("Suppressing event $nativePlayerEvent because playback is stopped")
                    return
                }
            }
            else -> { /* Nothing to do here ... */ }
        }

        // After destroy, jsApi is null and nothing is sent.
        jsApi?.emitNativePlayerEvent(nativePlayerEvent.eventName, payload)
    }

    /**
     * Emits a midroll interaction metadata event to the JavaScript bridge,
     * containing the current position and the maximum count of non-sponsor ads.
     */
    fun emitCustomMetadata(maxNonSponsorAdsCount: Int? = null) {
        // event_id is the playback position in seconds, and the count is sent as a string, so a
        // null count becomes the text "null".
        val currentTime = videoPlayer.getCurrentPosition().toDouble() / 1000
        val key = "midroll"
        val value = "count"
        val type = "midroll"

        val interactionWrapper = JsonObjectWrapper(
            "type" to "interaction",
            "data" to JsonObjectWrapper(
                "__type" to type,
                "event_id" to currentTime,
                "slots" to JsonObjectWrapper(
                    key to JsonObjectWrapper(
                        value to maxNonSponsorAdsCount.toString(),
                    ),
                ),
            )
        )

        // Subject to the same Stopped filter, so nothing is sent while playback is stopped.
        emitEvent(NativePlaybackEvent.ON_METADATA_RECEIVED, interactionWrapper)
    }

    /**
     * Background dispatcher for startCutInAd
     */
    private suspend fun startCutInAdAsync(cutInAd: JsValue) {
        // optimisation: if player is paused we do not need to pause/resume it
        if (!videoPlayer.playWhenReady) {
            Timber.d("cut-in ad requested on paused player")

            // No callbacks are passed here, so no cut-in duration or completion events are sent
            // and playback stays paused afterwards.
            withContext(Dispatchers.Main) {
                playerView?.showCutinAd(cutInAd, Player::class.java.name)
            }
            return
        }

        // pause playback
        videoPlayer.playWhenReady = false

        withContext(Dispatchers.Main) {
            // Each tick is forwarded to JS as ON_CUTIN_DURATION with the remaining value.
            val onTimeRemaining = { timeRemaining: Int ->
                Timber.d("ON_CUTIN_DURATION: timeRemaining = $timeRemaining")
                val payload = JsonObjectWrapper("remaining" to timeRemaining)
                emitEvent(
                    NativePlaybackEvent.ON_CUTIN_DURATION,
                    payload
                )
            }
            // Playback is resumed only in this branch, because here the ad is what paused it.
            val onComplete = {
                Timber.d("ON_CUTIN_COMPLETED: playback resumed")
                emitEvent(NativePlaybackEvent.ON_CUTIN_COMPLETED)
                videoPlayer.playWhenReady = true
            }

            playerView?.showCutinAd(cutInAd, Player::class.java.name, onTimeRemaining, onComplete)
        }
    }

    /**
     * Background dispatcher for loadSource
     */
    private suspend fun loadSourceAsync(source: JsonObjectWrapper, initialPositionSec: Double?) {
        // Cleared first, so seeks made while this source loads are ignored until PREPARED.
        isPlayerPrepared = false
        Timber.d("loadSource called")
        // An active deferred means a load is still waiting for PREPARED; this load reuses it, so
        // earlier callers complete together with this one.
        if (loadSourceDeferred?.isActive != true) {
            Timber.d("Will create new loadSource deferred")
            loadSourceDeferred = CompletableDeferred()
        } else {
            Timber.d("Will reuse existing loadSource deferred")
        }
        // Kept in a local variable because PREPARED nulls the field; awaiting the local still sees
        // the completion.
        val deferred = loadSourceDeferred
        lastSource = source

        try {
            Timber.d("Will load source: $source")
            emitEvent(NativePlaybackEvent.ON_SOURCE_LOAD)
            val jsSource = JSON.decodeFromString(JSSource.serializer(), source.jsonString)
            Timber.d("loadSource will prepare")
            // The initial position goes with the content, so it skips seek()'s prepared check and emits no ON_SEEK.
            videoPlayer.setContent(jsSource, initialPositionSec?.let { (it * 1000).toLong() })
            // A restore resumes in the play state saved at stop; the player exists only from here.
            (state as? State.Stopped)?.let { videoPlayer.playWhenReady = it.playWhenReady }
        } catch (error: Throwable) {
            Timber.e(error, "Exception during loadSource")
            // Fails every caller sharing the deferred, then rethrows so this call's Deferred fails
            // as well.
            loadSourceDeferred?.completeExceptionally(error)
            loadSourceDeferred = null
            throw error
        }
        // Completed when the player reports that it has been prepared
        deferred?.await()
    }

    /**
     * Handle exceptions that occur during coroutine execution.
     *
     * @param context: CoroutineContext
     * @param throwable: the error that was thrown
     */
    internal fun handleCoroutineException(context: CoroutineContext, throwable: Throwable) {
        // Routed through onError, so an internal failure resets state to New, cancels a pending
        // load and reaches JS as an ON_ERROR of type INTERNAL.
        playerStateListener.onError(
            OasisError(
                OasisErrorType.INTERNAL,
                OasisErrorMessage.UnhandledCoroutineException("Playback"),
                throwable
            )
        )
    }

    private inner class PlayerStateListenerImpl : PlayerInterface.PlayerStateListener {

        override fun onPlayerEvent(event: PlayerInterface.PlayerEvent) {
            Timber.v("onPlayerEvent: $event")
            /**
             * Here we map the events of the ExoPlayer and emit them to the Oasis ecosystem.
             */
            when (event) {
                PlayerInterface.PlayerEvent.PREPARING -> {
                    LogUtil.checkpoint("player preparing (source fetched)")
                }
                // Completes the Deferred awaited by loadSourceAsync; nulling it lets the next load
                // create a new one.
                PlayerInterface.PlayerEvent.PREPARED -> { // Player has been prepared (=source has been loaded)
                    isPlayerPrepared = true // Player has been prepared
                    LogUtil.checkpoint("player prepared (source loaded)")
                    loadSourceDeferred?.complete(Unit)
                    loadSourceDeferred = null
                    isSourceLoaded = true // Source has been loaded
                }
                PlayerInterface.PlayerEvent.BUFFERING -> {
                    // Before the first PREPARED after a reset, buffering is start-up and emits
                    // nothing; after that it is reported as a stall.
                    when (isSourceLoaded) { // Source has already been loaded, therefore this event is used to signal a stall in playback
                        true -> emitEvent(NativePlaybackEvent.ON_STALL_STARTED)
                        false -> LogUtil.checkpoint("initial buffering (source loaded)")
                    }
                }
                // ON_STALL_ENDED is sent on every READY, including the first; setting Ready here
                // is what ends a Stopped state after restore.
                PlayerInterface.PlayerEvent.READY -> { // Player is prepared and ready to start playback (enough buffer)
                    LogUtil.checkpoint("player ready (buffered enough to play)")
                    emitEvent(NativePlaybackEvent.ON_STALL_ENDED)
                    state = State.Ready
                }
                PlayerInterface.PlayerEvent.PLAY -> emitEvent(NativePlaybackEvent.ON_PLAYING)
                PlayerInterface.PlayerEvent.PAUSE -> emitEvent(NativePlaybackEvent.ON_PAUSED)
                PlayerInterface.PlayerEvent.ENDED -> emitEvent(NativePlaybackEvent.ON_PLAYBACK_FINISHED)
                else -> {
                }
            }
        }

        /**
         * Also reached from handleCoroutineException for uncaught coroutine failures.
         */
        override fun onError(e: OasisError) {
            // Cancel any pending load deferred
            loadSourceDeferred?.cancel()
            // Reset the player state to allow new sources after error
            state = State.New

            /*
             * The error message is a stringified list of exceptions (starting with the original cause).
             * The stacktraces are flattened and the topmost three elements are appended for each throwable
             */
            val errorMessage = StringBuilder().apply {
                // Collect/emit all messages in the causal chain
                var c: Throwable? = e.cause
                // For a cause A whose cause is B, the text is A's message, a newline, B's message
                // and a newline, followed by each one's stack block. A null message is appended as
                // "null", and an error without a cause gives empty text.
                while (c != null) {
                    append(c.message)
                    append("\n")
                    c = c.cause
                }

                // Collect/emit top stacktrace elements of each exception in the causal chain
                c = e.cause
                while (c != null) {
                    append("\n")
                    append(extractTopStackTraces(c))
                    c = c.cause
                }
            }.toString()

            // Code and type come from the OasisError itself, while the message lists only its
            // causes.
            val nativePlayerEventData = JsonObjectWrapper(
                "code" to e.code,
                "type" to e.type.jsName,
                "message" to errorMessage
            )

            emitEvent(NativePlaybackEvent.ON_ERROR, nativePlayerEventData)
        }

        private fun extractTopStackTraces(cause: Throwable): String {
            val stackTraces = cause.stackTrace
            val builder = StringBuilder("Stacktrace:\n")
            // At most three frames per throwable; fewer when the trace is shorter, and only the
            // header when the trace is empty.
            for (i in 0 until 3) {
                val stackTrace = stackTraces.getOrNull(i) ?: break
                builder.append("- ")
                builder.append(stackTrace)
                builder.append("\n")
            }
            return builder.toString()
        }

        // Escapes line breaks and control characters for use inside a JSON string field
        private fun escape(string: String): String {
            return string.replace(Regex("([^\\\\])\""), "$1\"")
                .replace("\n", "\\n")
                .replace("\b", "\\b")
                .replace("\t", "\\t")
                .replace("\r", "\\r")
        }

        override fun onContentSet(jsSource: JSSource) {
        }

        /**
         * Used for wall-clock seeks.
         */
        override fun onSeekTo(from: Date, to: Date) {
            // ON_SEEKED with milliseconds since epoch
            emitEvent(
                NativePlaybackEvent.ON_SEEKED,
                JsonObjectWrapper("msecsSinceEpoch" to to.time)
            )
        }

        /**
         * Converts the target from milliseconds to seconds, so 5500 becomes 5.5.
         */
        override fun onSeekTo(from: Long, to: Long) {
            // ON_SEEKED with position in seconds
            emitEvent(
                NativePlaybackEvent.ON_SEEKED,
                JsonObjectWrapper("position" to to / 1000.0)
            )
        }

        /**
         * The list is encoded to JSON text and handed to JsonObjectWrapper as is; this event is
         * allow-listed, so it is sent while stopped.
         */
        override fun onAudioTracksUpdated(audioTracks: List<OasisAudioTrack>) {
            emitEvent(
                NativePlaybackEvent.ON_AUDIO_TRACKS_UPDATED,
                JsonObjectWrapper(
                    "audioTracks" to JsonObjectWrapper(
                        JSON.encodeToString(
                            ListSerializer(OasisAudioTrack.serializer()),
                            audioTracks
                        )
                    )
                )
            )
        }

        /**
         * start and end are sent as the literal string "undefined".
         */
        override fun onMetadataReceived(type: String, data: Map<String, Any>) {
            Timber.d("Metadata received(type: $type, data: $data)")
            emitEvent(
                NativePlaybackEvent.ON_METADATA_RECEIVED,
                JsonObjectWrapper(
                    "start" to "undefined",
                    "end" to "undefined",
                    "type" to type,
                    "data" to JsonObjectWrapper(data)
                )
            )
        }

        override fun onTextTracksUpdated(subtitles: List<Subtitle>) {
            emitEvent(
                NativePlaybackEvent.ON_SUBTITLES_UPDATED,
                JsonObjectWrapper(
                    "subtitles" to JsonObjectWrapper(
                        JSON.encodeToString(
                            ListSerializer(Subtitle.serializer()),
                            subtitles,
                        )
                    )
                )
            )
        }

        /**
         * volume becomes a Double for the JSON payload; this event is allow-listed, so it is sent
         * while stopped.
         */
        override fun onVolumeChanged(volume: Float, isMuted: Boolean, origin: String?) {
            Timber.d("emitting ON_VOLUME_CHANGED with volume=$volume, isMuted=$isMuted, origin=$origin")
            emitEvent(
                NativePlaybackEvent.ON_VOLUME_CHANGED,
                JsonObjectWrapper(
                    "volume" to volume.toDouble(),
                    "isMuted" to isMuted,
                    "origin" to origin
                )
            )
        }

        /**
         * bitrate is passed as media3 reports it, which is Format.NO_VALUE when unknown.
         */
        override fun onVideoInputFormatChanged(format: Format) {
            emitEvent(
                NativePlaybackEvent.ON_VIDEO_PLAYBACK_QUALITY_CHANGED,
                JsonObjectWrapper(
                    "bitrate" to format.bitrate,
                )
            )
        }

        override fun onVideoSizeChanged(width: Int, height: Int) {
            val videoView = playerViewRef.get() ?: return

            // A height of 0 falls back to a ratio of 1; 1920 by 1080 gives about 1.778.
            val aspectRatio = if (height == 0) 1F else width / height.toFloat()
            Timber.d("Updating aspect ratio: $aspectRatio")
            videoView.setAspectRatio(aspectRatio)
        }
    }
}
