/*
 * Builds a JavaScript core API object through the JS bridge and wraps it as a native player
 * client. Commands such as play, pause, content changes and playlist moves go straight to that JS
 * object, while core events come back through jsApi.on and run the handlers registered for them on
 * the client's coroutine scope. Shared state is small: the eventHandlers map is replaced as a
 * whole on every change, _playlistIndex is written both by setPlaylistIndex and by the
 * PLAYLIST_INDEX_CHANGED handler, and playWhenReady is tracked only on the native side. The
 * required order is create(), then setup(), then destroy(). create() retains the bridge and builds
 * the JS API, and the constructor registers the event forwarders and the UI provider. setup()
 * wires up tracking, fullscreen and the UI. destroy() tears everything down once, waits up to ten
 * seconds for the DESTROYED event, then releases the bridge and cancels the scope.
 */
package de.renmezo.oasisplayer.oasiscore

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleOwner
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorMessage
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.error.oasisCoroutineExceptionHandler
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiInterfaceProviderImpl
import de.renmezo.oasisplayer.playback.Playback
import de.renmezo.oasisplayer.player.updateContentResourceForResume
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.ContentResourceEnhancer
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator
import de.renmezo.oasisplayer.player_api.JsToNativeContentResourceEnhancer
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.player_api.OasisPlayerClient
import de.renmezo.oasisplayer.player_api.RepeatMode
import de.renmezo.oasisplayer.player_api.environemnt.JsBridgeHolder
import de.renmezo.oasisplayer.player_api.toJsonObjectWrapperList
import de.renmezo.oasisplayer.som_query.OasisSOMQuery
import de.renmezo.oasisplayer.tracking.coral.OasisCoreTrackingProvider
import de.renmezo.oasisplayer.tracking.coral.TrackerHolder
import de.renmezo.oasisplayer.tracking.om.OpenMeasurementTracker
import de.renmezo.oasisplayer.tracking.playerfeedback.PlayerFeedbackTracker
import de.renmezo.oasisplayer.utils.LogUtil
import timber.log.Timber
import de.renmezo.oasisplayer.utils.Utils
import de.renmezo.oasisplayer.widget.video.PlayerView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.typeOf
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * Create the target to open a clickthrough from javascript.
 */
fun createOpenClickthroughTarget(appContext: Context): (url: String?) -> Unit =
  { url ->
    url?.let {
      // A null URL is ignored, and on TV devices nothing is opened at all.
      if (!Utils.isTV(appContext)) {
        // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag is
        // added before launching the view intent.
        Intent(Intent.ACTION_VIEW, Uri.parse(it)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
          .also { intent -> appContext.startActivity(intent) }
      }
    }
  }

/**
 * The constructor is private: instances come from create(), which retains the JS bridge and builds
 * jsApi first; the init block then needs that live jsApi to register its listeners.
 */
@InternalOasisApi
class OasisCoreClient private constructor(
    private val context: Context,
    private val scope: CoroutineScope,
    private val jsBridgeHolder: JsBridgeHolder,
    private val jsApi: OasisCoreJsApi,
    internal val playback: Playback,
    private val configuration: Configuration,
    private val openMeasurementTracker: OpenMeasurementTracker?,
    internal val fullscreenCoordinator: FullscreenCoordinator,
) : OasisPlayerClient {

    /**
     * silentPlayback, audioOnly and lifecycleOwner keep no state here; every read and write goes
     * directly to playback.
     */
    override var silentPlayback: Boolean
        get() = playback.silentPlayback
        set(value) { playback.silentPlayback = value }

    override var audioOnly: Boolean
        get() = playback.audioOnly
        set(value) { playback.audioOnly = value }

    override var lifecycleOwner: LifecycleOwner?
        get() = playback.lifecycleOwner
        set(value) { playback.lifecycleOwner = value }

    /**
     * Flipped with compareAndSet in destroy so the teardown body runs once, even when destroy is
     * called concurrently.
     */
    private val isDestroyed = AtomicBoolean(false)

    /**
     * Null until setup() runs; while it is null, destroy skips the unchain step.
     */
    private var playerFullscreenCoordinator: FullscreenCoordinator? = null

    /**
     * Registered with the JS side in init, given its uiInterface in setup and cleared in destroy;
     * its lastContentUiState is the source of the playerState snapshot.
     */
    private val uiInterfaceProvider: UiInterfaceProviderImpl = UiInterfaceProviderImpl(scope.coroutineContext, this)

    /**
     * Exists only when tracking.baseUrl is configured; it is added to the trackerHolder in setup
     * and removed again in destroy.
     */
    private val playerFeedbackTracker: PlayerFeedbackTracker? =
        configuration.tracking.baseUrl?.let { baseUrl -> PlayerFeedbackTracker(context, baseUrl, configuration.tracking.clientName) }
    private var trackerHolder: TrackerHolder? = null

    override var playerState: OasisPlayer.PlayerState
        get() {
            // Builds the snapshot from the last UI state reported by the core, not by querying
            // playback.
            val lastContentUiState = uiInterfaceProvider.lastContentUiState
            var playlist = lastContentUiState.playlist
            val playlistIndex = lastContentUiState.playlistIndex
            val position = lastContentUiState.position
            val duration = lastContentUiState.duration
            // Store the current position in the playing item so that playback can be resumed there
            if (playlist.isNotEmpty() && playlistIndex != null && position != null && duration != null) {
                // The list is copied so the provider's own list stays untouched. For example, with
                // playlistIndex 1, position 42.0 and duration 600.0, only entry 1 is replaced by
                // updateContentResourceForResume(entry, 42.0, 600.0). If any of the three values
                // is null, the playlist is returned unchanged.
                playlist = playlist
                    .toMutableList()
                    .apply {
                        this[playlistIndex] = updateContentResourceForResume(this[playlistIndex], position, duration)
                    }
            }
            // playWhenReady is the locally tracked flag from play/pause, while muted comes from
            // the UI state.
            return OasisPlayer.PlayerState(playWhenReady, audioOnly, lastContentUiState.isMuted, playlist, playlistIndex, silentPlayback, position, duration)
        }
        set(value) {
            // The steps restore state in order: token callback and flags first, then content, then
            // the playlist index (which points into that content), then mute and play. addContent
            // appends to the existing playlist, and a false muted or playWhenReady triggers no
            // unmute or pause.
            value.tokenCallback?.let { registerTokenCallback(it) }
            silentPlayback = value.silentPlayback
            audioOnly = value.audioOnly
            addContent(value.contentResources)
            value.playlistIndex?.let { setPlaylistIndex(it) }
            if (value.muted) mute()
            if (value.playWhenReady) play()
        }

    /**
     * Only play() and pause() change this flag; it is reported in playerState.
     */
    private var playWhenReady: Boolean = false

    override val playlistIndex: Int?
        get() = _playlistIndex

    /**
     * Null until setPlaylistIndex is called or the core sends PLAYLIST_INDEX_CHANGED.
     */
    private var _playlistIndex: Int? = null

    /**
     * Each change swaps in a fresh immutable map, so a dispatch that has already read a handler
     * list is unaffected by later adds or removes.
     */
    private var eventHandlers: Map<OasisCoreEvent, List<(data: Map<String, JsonElement>?) -> Unit>> = mapOf()

    // push already known handlers into the event handler map
    private val defaultHandlers: Map<OasisCoreEvent, (data: Map<String, JsonElement>?) -> Unit> = mapOf(
        OasisCoreEvent.PLAYLIST_INDEX_CHANGED to { data ->
            _playlistIndex = (data?.get("playlistIndex") as JsonPrimitive).intOrNull
        },
        OasisCoreEvent.DESTROYED to {
            // pendingDestroyDeferred is set only while destroy waits for this event; at any other
            // time a DESTROYED event completes nothing.
            pendingDestroyDeferred?.complete(Unit)
        }
    )

    init {
        // instanceCounter is a companion-level count used only for debug logging; finalize
        // decrements it when the object is collected.
        instanceCounter++
        Timber.d("OasisCoreClient INIT - $instanceCounter instances")

        // Register a callback for all possible OasisCoreMessages
        OasisCoreEvent.values().forEach { publicEvent ->
            jsApi.on(publicEvent.eventName) {
                // Callbacks arrive from the JS side; handleOasisCoreMessage moves the actual
                // handler work onto scope.
                Timber.v("Got core (OasisCore) message, name = ${publicEvent.eventName}")
                // Forward the message to Kotlin side via `handleOasisCoreMessage()`
                handleOasisCoreMessage(publicEvent, it)
            }
        }

        // register the UiProvider
        try {
            // Registration yields a JS handle for the native provider, which the core receives
            // through setNativeUi.
            val oasisUiInterface = jsBridgeHolder.get().registerJsToNativeInterface(UiInterfaceProviderImpl::class, uiInterfaceProvider)
            jsApi.setNativeUi(oasisUiInterface)
        } catch (t: Throwable) {
            Timber.e("Could not set OasisUi provider: $t")
            // Rethrowing makes construction fail; create's catch block then releases the retained
            // bridge.
            throw t
        }
        // Default handlers are ordinary entries; removeEventListener removes one only when given
        // the same lambda instance.
        defaultHandlers.forEach { (event, handler) ->
            registerEventListener(event, handler)
        }
        // When present, the open measurement tracker is handed to the core as a viewability
        // provider right at construction.
        openMeasurementTracker?.let { addViewabilityProvider(it) }
    }

    /**
     * Called once after create. It registers the tracking provider, loads user settings, connects
     * the UI and chains the player's fullscreen coordinator to this client's.
     */
    internal fun setup(
        uiInterface: UiInterface,
        fullscreenCoordinator: FullscreenCoordinator,
        trackerHolder: TrackerHolder
    ) {
        this.playerFullscreenCoordinator = fullscreenCoordinator
        this.trackerHolder = trackerHolder
        addTrackingProvider(trackerHolder)
        playerFeedbackTracker?.let {
            trackerHolder.addTracker(it)
        }
        loadUserSettings()
        uiInterfaceProvider.uiInterface = uiInterface
        // chain links this client's coordinator into the player's; destroy undoes this with
        // unchain.
        playerFullscreenCoordinator?.chain(this.fullscreenCoordinator)
    }

    @Suppress("unused")
    protected fun finalize() {
        instanceCounter--
        Timber.d("OasisCoreClient FINALIZE - $instanceCounter instances")
    }

    /**
     * The same view is also given to the open measurement tracker as its ad view.
     */
    override fun attachPlayerView(playerView: PlayerView, releasePreviousSurfaceView: Boolean) {
        playback.attachPlayerView(playerView, releasePreviousSurfaceView)
        openMeasurementTracker?.setAdView(playerView)
    }

    override fun detachPlayerView(releaseSurfaceView: Boolean) {
        playback.detachPlayerView(releaseSurfaceView)
    }

    override fun addFriendlyObstruction(view: View) {
        openMeasurementTracker?.addFriendlyObstruction(view)
    }

    override fun removeFriendlyObstruction(view: View) {
        openMeasurementTracker?.removeFriendlyObstruction(view)
    }

    /**
     * The native object is registered as a JS interface, and the resulting JS handle is passed to
     * the core.
     */
    internal fun addTrackingProvider(trackingProvider: OasisCoreTrackingProvider) {
        val trackingProviderInterface = jsBridgeHolder.get().registerJsToNativeInterface(OasisCoreTrackingProvider::class, trackingProvider)
        jsApi.addTrackingProvider(trackingProviderInterface)
    }

    internal fun addViewabilityProvider(provider: OpenMeasurementTracker) {
        val viewabilityProviderInterface = jsBridgeHolder.get().registerJsToNativeInterface(OpenMeasurementTracker::class, provider)
        jsApi.addAdvertisementViewabilityProvider(viewabilityProviderInterface)
    }

    internal fun loadUserSettings() {
        jsApi.loadUserSettings()
    }

    /**
     * The wrapper calls callback on every core request, so token values are never cached. Keys
     * become OasisTokenType.value strings; for example, Id maps to "idtoken" and DeviceId to
     * "deviceId".
     */
    override fun registerTokenCallback(callback: () -> Map<OasisTokenType, Any?>) {
        // Token values are fetched each time OasisCore asks for them
        val callbackWrapper: () -> JsonObjectWrapper = {
            JsonObjectWrapper(callback.invoke().mapKeys { it.key.value })
        }

        jsApi.registerTokenCallback(callbackWrapper)
    }

    /**
     * Appends to the core playlist, whereas setContent replaces the current content.
     */
    override fun addContent(contentResources: List<ContentResource>) {
        addContentJson(contentResources.toJsonObjectWrapperList())
    }

    override fun setContent(contentResource: ContentResource) {
        setContentJson(JsonObjectWrapper(contentResource.toJsonString()))
    }

    /**
     * Errors thrown by jsApi are logged as PLAYBACK_SOURCE_INVALID and not rethrown, so the caller
     * gets no failure signal; addContentJson behaves the same way.
     */
    private fun setContentJson(contentResource: JsonObjectWrapper) {
        Timber.d("contentResource: $contentResource")
        try {
            LogUtil.checkpoint("replacing content video")
            jsApi.setContent(contentResource)
        } catch (e: Throwable) {
            Timber.e(OasisError(OasisErrorType.PLAYBACK_SOURCE_INVALID, OasisErrorMessage.SourceFetcherCannotParseError("Cannot set content via OasisCore!"), e))
        }
    }

    private fun addContentJson(contentResources: List<JsonObjectWrapper>) {
        Timber.d("contentResources: $contentResources")
        try {
            LogUtil.checkpoint("adding content video")
            jsApi.addContent(contentResources.toTypedArray())
        } catch (e: Throwable) {
            Timber.e(OasisError(OasisErrorType.PLAYBACK_SOURCE_INVALID, OasisErrorMessage.SourceFetcherCannotParseError("Cannot set content via OasisCore!"), e))
        }
    }

    override fun removeContentAtIndex(index: Int) {
        LogUtil.checkpoint("removing content at index $index")
        jsApi.removeContentAtIndex(index)
    }

    // A list of recommended content.
    internal fun setRecommendations(contentResources: List<ContentResource>) {
        LogUtil.checkpoint("adding recommendations: $contentResources")
        jsApi.setRecommendations(contentResources.toJsonObjectWrapperList().toTypedArray())
    }

    /**
     * A null enhancer is passed through as null; otherwise it is wrapped with scope so the core
     * can call it as a JS-to-native function.
     */
    override fun setContentResourceEnhancer(enhancer: ContentResourceEnhancer?) {
        val oasisCoreEnhancer = enhancer?.let { JsToNativeContentResourceEnhancer(scope, it) }
        jsApi.setContentResourceEnhancer(oasisCoreEnhancer)
    }

    override fun setRepeatMode(repeatMode: RepeatMode) {
        playback.repeatMode = repeatMode
    }

    // Set the playlist index.
    override fun setPlaylistIndex(index: Int) {
        // Stored locally first so playlistIndex reflects the change before the core's
        // PLAYLIST_INDEX_CHANGED event arrives.
        _playlistIndex = index
        jsApi.setPlaylistIndex(index)
    }

    override fun play() {
        playWhenReady = true
        jsApi.play()
    }

    override fun pause() {
        playWhenReady = false
        jsApi.pause()
    }

    override fun seekTo(secondsOrTimestamp: Double) {
        jsApi.seekTo(secondsOrTimestamp)
    }

    override fun mute() {
        jsApi.mute()
    }

    override fun unmute() {
        jsApi.unmute()
    }

    /**
     * Chooses the TV or mobile toggle depending on the device, and falls back to true when the
     * configuration does not set it.
     */
    val useComposeConfig: Boolean
        get() {
            val useComposeToggle = if (Utils.isTV(context)) {
                configuration.featureToggles?.android?.tv?.useCompose
            } else {
                configuration.featureToggles?.android?.mobile?.useCompose
            }

            return useComposeToggle ?: true
        }

    /**
     * Copy-on-write append: duplicates are kept, so a handler registered twice runs twice per
     * event.
     */
    fun registerEventListener(event: OasisCoreEvent, handlers: List<(data: Map<String, JsonElement>?) -> Unit>) {
        eventHandlers = eventHandlers.toMutableMap().let { map ->
            val originalHandlers = map[event] ?: emptyList()
            map[event] = originalHandlers + handlers
            map.toMap()
        }
    }

    override fun registerEventListener(event: OasisCoreEvent, handler: (data: Map<String, JsonElement>?) -> Unit) {
        registerEventListener(event, listOf(handler))
    }

    /**
     * List minus removes only the first equal element, and lambdas compare by reference. The event
     * keeps an empty list afterwards, which dispatch treats as having no handlers.
     */
    override fun removeEventListener(event: OasisCoreEvent, handler: (data: Map<String, JsonElement>?) -> Unit) {
        eventHandlers = eventHandlers.toMutableMap().let { map ->
            val originalHandlers = map[event] ?: emptyList()
            map[event] = originalHandlers - handler
            map.toMap()
        }
    }

    /**
     * Seeks to the end of the current duration; when the duration is null, nothing happens.
     */
    internal fun forceSkippingAds() {
        Timber.d("SkipAds -> ${playback.getDuration()}")
        playback.getDuration()?.let {
            playback.seek(it)
        }
    }

    fun track(eventName: String, payload: Map<String, Any?>) {
        jsApi.track(eventName, JsonObjectWrapper(payload))
    }

    // This deferred is used to check if the player naturally completed
    // its teardown process and sent out the `DESTROYED` event
    @Volatile
    private var pendingDestroyDeferred: CompletableDeferred<Unit>? = null

    /**
     * NonCancellable lets the teardown finish even if the calling coroutine is cancelled part-way
     * through.
     */
    override suspend fun destroy(abortReason: String?) {
        withContext(NonCancellable) {
            // Second and later calls return at once, without waiting for the first teardown to
            // finish.
            if (!isDestroyed.compareAndSet(false, true)) {
                return@withContext
            }
            Timber.d("OasisCoreClient DESTROY")

            // remove the UiProvider from the native side so that
            // further UiCommands sent by oasis core are not handled anymore
            uiInterfaceProvider.uiInterface = null

            // Fullscreen links and listeners are dropped before the JS side is told to destroy.
            playerFullscreenCoordinator?.unchain(fullscreenCoordinator)
            fullscreenCoordinator.removeAllFullscreenListeners()

            // The feedback tracker is removed only if setup supplied a trackerHolder.
            openMeasurementTracker?.destroy()
            playerFeedbackTracker?.let { trackerHolder?.removeTracker(it) }

            // remove UI from OasisCore side
            jsApi.removeNativeUi()

            // The actual Deferred is resolved inside the OasisCore DESTROYED event handler
            // which will be called by the JavaScript part later.
            pendingDestroyDeferred = CompletableDeferred()

            // The deferred is created before this call so that a DESTROYED event triggered by it
            // has something to complete. A null abortReason is still sent under the "reason" key.
            jsApi.destroy(JsonObjectWrapper("reason" to abortReason))

            // We still need to wait for the JavaScript side to process the above call
            // but release the player early
            Timber.d("Releasing player...")
            // The native player is released without waiting for the JS side to finish.
            playback.releasePlayer()

            // Wait max. 10 seconds for the player to destroy itself
            Timber.d("Waiting for OasisCore DESTROYED event...")
            try {
                // 10 * 1000 ms is a ten-second limit. On timeout, playback.destroy() runs as the
                // fallback; when the event does arrive, it is not called here.
                withTimeout(10 * 1000) {
                    pendingDestroyDeferred?.await()
                    Timber.d("Got OasisCore DESTROYED event!")
                }
            } catch (e: TimeoutCancellationException) {
                Timber.d("Did not receive DESTROYED event!")
                // Destroy the remaining playback objects
                playback.destroy()
            }
            // Cleared so that a late DESTROYED event completes nothing.
            pendingDestroyDeferred = null

            // Release the JS Runtime.
            jsBridgeHolder.release()

            // Cancelling the scope comes last; after it, no event handler launched on this scope
            // will run.
            scope.cancel()
        }
    }

    companion object {

        /**
         * Not synchronised; it is only used in debug log lines.
         */
        private var instanceCounter = 0

        /**
         * Convenience overload: passes a null dispatcher, so create falls back to Dispatchers.Main
         * and the default coordinator and playback.
         */
        internal suspend fun create(
            context: Context,
            configuration: Configuration,
            jsBridgeHolder: JsBridgeHolder,
            openMeasurementTracker: OpenMeasurementTracker?
        ): OasisCoreClient = create(context, configuration, jsBridgeHolder, openMeasurementTracker, null)

        internal suspend fun create(
            context: Context,
            configuration: Configuration,
            jsBridgeHolder: JsBridgeHolder,
            openMeasurementTracker: OpenMeasurementTracker?,
            dispatcher: CoroutineDispatcher?,
            fullscreenCoordinator: FullscreenCoordinator = FullscreenCoordinator(),
            playback: Playback = Playback(context, jsBridgeHolder.get(), fullscreenCoordinator),
            jsApiOverride: OasisCoreJsApi? = null
        )
            : OasisCoreClient {
            // Paired with release: the catch block releases on failure, and destroy releases after
            // a successful creation.
            val jsBridge = jsBridgeHolder.retain()
            try {
                // SupervisorJob keeps one failing handler coroutine from cancelling the others;
                // failures go to the oasis exception handler.
                val job = SupervisorJob()
                val scope = CoroutineScope(job + (dispatcher ?: Dispatchers.Main) + oasisCoroutineExceptionHandler("OasisCoreClient"))

                // Wraps the configuration as {"source-fetcher": {...}}. A null configuration
                // throws IllegalArgumentException, which the catch block turns into a bridge
                // release followed by a rethrow.
                val sourceFetcherConfig = configuration.sourceFetcherConfiguration?.let {
                    @Suppress("EXPERIMENTAL_API_USAGE")
                    JSON.encodeToString(JsonObject(mapOf("source-fetcher" to JsonObject(it))))
                } ?: throw IllegalArgumentException("Mandatory property Configuration.sourceFetcherConfiguration is null.")
                @Suppress("EXPERIMENTAL_API_USAGE")
                val openMeasurementConfig = JSON.encodeToString(configuration.openMeasurementConfiguration)
                val somQueryConfigurationCallback = configuration.somQuery

                if (somQueryConfigurationCallback == null) {
                    Timber.w("'somQuery' description was not found in player configuration.")
                }

                // Reads OasisSOMQuery.shared on every JS call, so it returns null while no
                // configuration is set.
                val somQueryConfigurationFunction: () -> JsonObjectWrapper? = {
                    OasisSOMQuery.shared.configuration?.let { JsonObjectWrapper(it.buildMap(context)) }
                }
                val somQueryConfigurationInterface = jsBridge.registerJsToNativeFunction(
                    somQueryConfigurationFunction,
                    listOf(typeOf<JsonObjectWrapper?>())
                )

                val clickthroughBlock: (String) -> Unit = createOpenClickthroughTarget(context)
                val clickthroughCallback = jsBridge.registerJsToNativeFunction(
                    clickthroughBlock,
                    listOf(typeOf<String>(), typeOf<Unit>())
                )

                val playerVersion = Utils.playerVersion

                // With jsApiOverride set, no JS is evaluated; the registered functions and encoded
                // configs are prepared but left unused.
                val jsApi = if (jsApiOverride != null) {
                    jsApiOverride
                } else {
                    // The core config is assembled as JS source by string interpolation.
                    // sourceFetcherConfig and openMeasurementConfig are JSON text, and
                    // playerVersion is quoted as a string literal.
                    val jsCode = """oasisNative.createCoreApi({
                    |  "playbackApi": ${playback.jsApiValue},
                    |  "sourceFetcherConfig": $sourceFetcherConfig,
                    |  "openMeasurementConfig": $openMeasurementConfig,
                    |  "openClickthroughTarget": $clickthroughCallback,
                    |  "somQueryConfigurationCallback": $somQueryConfigurationInterface,
                    |  "somQueryIntegrationIdConfig": $somQueryConfigurationCallback,
                    |  "versionString": "$playerVersion"
                    |})""".trimMargin()

                    val value = JsValue(jsBridge, jsCode)
                    // A missing bridge on the value or on the evaluation result means the
                    // interpreter has been destroyed, so creation aborts.
                    val valueBridge = value.jsBridge
                        ?: throw JsBridgeError.JsValueEvaluationError(
                            value.associatedJsName,
                            null,
                            "Cannot evaluate JS value because the JS interpreter has been destroyed"
                        )
                    val jsApiValue = valueBridge.evaluateJsValue(value, typeOf<JsValue>(), true) as JsValue
                    val jsApiBridge = jsApiValue.jsBridge
                        ?: throw JsBridgeError.NativeToJsRegistrationError(
                            OasisCoreJsApi::class,
                            null,
                            "Cannot map JS value to native object because the JS interpreter has been destroyed"
                        )
                    // Maps the evaluated JS object to a native OasisCoreJsApi, so calls on jsApi
                    // run in JS.
                    jsApiBridge.registerNativeToJsInterfaceBlocking(jsApiValue, OasisCoreJsApi::class, false, null)
                }
                clickthroughCallback.hold()

                return OasisCoreClient(
                    context,
                    scope,
                    jsBridgeHolder,
                    jsApi,
                    playback,
                    configuration,
                    openMeasurementTracker,
                    fullscreenCoordinator
                )
            } catch (e: Throwable) {
                // Any failure while building the API releases the bridge retained above and then
                // propagates.
                Timber.e(e, "Error creating OasisCoreClient JsAPI")
                jsBridgeHolder.release()
                throw e
            }
        }
    }

    /**
     * Dispatch is asynchronous: the handler list is read inside the launched coroutine, and the
     * payload is decoded only when handlers exist. The decoded map is shared by every handler for
     * that event, and a null payload reaches them as null data.
     */
    private fun handleOasisCoreMessage(event: OasisCoreEvent, jsonPayload: JsonObjectWrapper?) {
        Timber.v("handleCoreMessage: $event")
        scope.launch {
            val handlers = eventHandlers[event]
            if (!handlers.isNullOrEmpty()) {
                @Suppress("EXPERIMENTAL_API_USAGE", "UNCHECKED_CAST")
                val data = jsonPayload?.jsonString?.let {
                    JSON.decodeFromString<Map<String, JsonElement?>?>(it)
                } as? Map<String, JsonElement>
                handlers.forEach { handler ->
                    handler.invoke(data)
                }
            }
        }
    }
}
