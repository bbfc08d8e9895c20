/*
 * Connects the app's tracking calls to a JavaScript bridge and sends commands coming back from the
 * bridge to native trackers. Before the bridge is ready, screen views and events are queued,
 * context goes into a pending map, and consent vendors are held in pendingVendors.
 * initializeJsBridge starts one coroutine that creates the wrapper, initializes it with nativeApi,
 * publishes jsApi and sets the merged context, then runs a callback that applies consent and
 * flushes the queue. The bridge calls back through nativeApi into processCommands and emit. After
 * destroy, the destroyed flag blocks any new initialization.
 */
package de.jalrovik.easytracking.client

import android.app.Application
import android.util.Log

import de.jalrovik.easytracking.ActivityLifecycleWrapper
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.EasyTrackerError.EventListenerException
import de.jalrovik.easytracking.EasyTrackerError.JSBridgeError
import de.jalrovik.easytracking.EasyTrackerInterface
import de.jalrovik.easytracking.EasyTrackerVendor
import de.jalrovik.easytracking.EchoTracker
import de.jalrovik.easytracking.SDKLessTracker
import de.jalrovik.easytracking.TcfStringProvider
import de.jalrovik.easytracking.TrackerCommand
import de.jalrovik.easytracking.client.EasyTrackerAction.Event
import de.jalrovik.easytracking.client.EasyTrackerAction.MediaEvent
import de.jalrovik.easytracking.client.EasyTrackerAction.MediaJsonEvent
import de.jalrovik.easytracking.client.EasyTrackerAction.ScreenView
import de.jalrovik.easytracking.js.JsApi
import de.jalrovik.easytracking.js.JsBridgeProvider
import de.jalrovik.easytracking.js.JsBridgeWrapper
import de.jalrovik.easytracking.js.JsToNativeApi
import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.toPayloadArray
import de.renmezo.oasisjsbridge.toPayloadObject

import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class EasyTrackerClientImpl(
    private val application: Application,
    private val jsBridgeProvider: JsBridgeProvider,
    internal val config: EasyTrackerConfig,
    private val tcfStringProvider: TcfStringProvider,
    private val contextProvider: EasyTrackerContextProvider,
) : EasyTrackerClient {

    private companion object {
        private const val TAG = "EasyTracker"
    }

    private var AT_CONSENT: Any? = null

    /**
     * Non-null only while the initialization coroutine runs; together with jsApi it keeps
     * initializeJsBridge from starting a second bridge.
     */
    private var initializationJob: Job? = null
    private var jsApi: JsApi? = null
    private var jsBridgeWrapper: JsBridgeWrapper? = null
    private val eventListeners = CopyOnWriteArraySet<EasyTrackerEventListener>()
    private val activityLifecycleWrapper = ActivityLifecycleWrapper()
    /**
     * Uncaught failures in any coroutine of scope go to config.onError; an EasyTrackerError passes
     * through unchanged, and any other throwable is wrapped in UnknownException.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, cause ->
        config.onError?.invoke(cause as? EasyTrackerError
            ?: EasyTrackerError.UnknownException(cause))
    }
    /**
     * Lazy, so config.coroutineContextProvider is called only on first use of the scope.
     */
    private val scope by lazy {
        CoroutineScope(config.coroutineContextProvider() + exceptionHandler)
    }
    private val debug: Boolean
        get() = config.debug

    /** Context added before the JS bridge is initialised **/
    private val pendingContext = HashMap<String, Any?>()

    /** List of events to be submitted if the bridge is not ready **/
    private val queue: ConcurrentLinkedDeque<EasyTrackerAction> = ConcurrentLinkedDeque()

    /** [JsToNativeApi] to be used with the [jsBridgeProvider] **/
    private val nativeApi = object : JsToNativeApi {
        // Called by the bridge; forwards to the private method of the same name on the client.
        override fun processCommands(commands: JsonObjectWrapper) {
            this@EasyTrackerClientImpl.processCommands(commands)
        }

        override fun emit(eventName: String, payload: JsonObjectWrapper?) {
            this@EasyTrackerClientImpl.emit(eventName, payload)
        }
    }

    /** Ensures EasyTrackerClient is not re-initialised if previously disposed **/
    private val destroyed = AtomicBoolean(false)

    override val trackers: List<EasyTrackerInterface>
        get() = config.trackers

    /**
     * The lifecycle wrapper is registered here at construction and is unregistered only in
     * destroy.
     */
    init {
        // imply debug value on all registered trackers
        trackers.forEach { it.isDebug = config.debug }

        if (debug) logTrackers()
        observeActivityLifecycle()
        log { "EasyTrackerClient instance created" }
    }

    /**
     * If setConsent ran earlier while initialization was pending, its stored vendors are applied
     * before the queued actions are replayed. If a bridge is already initializing, this callback
     * is dropped, but the running callback still reads pendingVendors when it finishes.
     */
    override fun initializeWithoutConsent() {
        initializeJsBridge {
            if (pendingVendors.isNotEmpty()) {
                applyVendorConsents(pendingVendors, it)
                pendingVendors = emptyList()
            }
            flushQueue()
        }
    }

    /**
     * Vendors with consent, applied once the JS bridge is initialised.
     */
    private var pendingVendors: List<EasyTrackerVendor> = emptyList()

    /**
     * When the bridge is ready, consent is applied directly. Otherwise the new list replaces any
     * earlier pending list, and the running initialization, whichever call started it, applies
     * whatever pendingVendors holds when it completes.
     */
    override fun setConsent(vendors: List<EasyTrackerVendor>) {
        execute({
            applyVendorConsents(vendors, it)
        }, {
            pendingVendors = vendors
            initializeJsBridge {
                applyVendorConsents(pendingVendors, it)
                pendingVendors = emptyList()
                flushQueue()
            }
        })
    }

    /**
     * Each vendor becomes a map, the list is sent as one JSON value, and the TCF string is read
     * from its provider at call time.
     */
    internal fun applyVendorConsents(vendors: List<EasyTrackerVendor>, jsApi: JsApi) {
        log { "enableWithVendorList: $vendors" }
        jsApi.enableWithVendorList(
            vendors.map { it.toMap() }.toJson(),
            AT_CONSENT,
            tcfStringProvider.get()
        )
    }

    /**
     * onInitialized runs only when this call actually starts the bridge; if jsApi is set or a job
     * is in flight, the callback is discarded.
     */
    private fun initializeJsBridge(onInitialized: suspend (JsApi) -> Unit) {
        if (destroyed.get()) {
            log { "EasyTrackerClients that were destroyed can't be re-used" }
            return
        }

        if (jsApi == null && initializationJob == null) {
            log { "Initializing EasyTracker JS Bridge" }

            scope.launch {
                val wrapper = jsBridgeProvider.create()

                wrapper.registerErrorListener(object : JsBridge.ErrorListener() {
                    override fun onError(error: JsBridgeError) {
                        reportError(JSBridgeError(error))
                    }
                })

                // This lock pairs with the one in destroy. Either destroy runs afterwards and
                // releases this wrapper, or this block sees destroyed and the new wrapper is
                // released below. A wrapper from an earlier attempt is released first unless the
                // bridge is shared.
                val stored = synchronized(this@EasyTrackerClientImpl) {
                    if (destroyed.get()) false else {
                        if (!config.sharedJsBridge) jsBridgeWrapper?.release()
                        jsBridgeWrapper = wrapper
                        true
                    }
                }
                if (!stored) {
                    if (!config.sharedJsBridge) wrapper.release()
                    return@launch
                }
                val api = wrapper.initialize(nativeApi)
                // If destroy cancelled the scope while initialize was suspended, jsApi is never
                // published and no callbacks run.
                if (!scope.isActive) return@launch

                log { "EasyTracker JS Bridge initialized" }

                jsApi = api

                // Keys added through addContext before the bridge was ready override the
                // provider's values of the same name.
                val initialContext = mergeContext()

                log { "Setting EasyTracker initial context: $initialContext" }

                api.setContext(initialContext.toJson())

                // onClientReady fires before onInitialized, so consent and the queue flush happen
                // after the ready callback.
                config.onClientReady?.invoke()

                onInitialized(api)
            }.also { job ->
                initializationJob = job
            }.invokeOnCompletion {
                initializationJob = null
            }

            return
        }

        log { "EasyTrackerClient is already initialized" }
    }

    /**
     * screenName is added to a copy and overrides any screenName key in the payload. The queued
     * ScreenView keeps the original payload, and the key is added when flushQueue replays it
     * through this method.
     */
    override fun trackScreen(name: String, payload: Map<String, Any?>) {
        execute({
            val finalPayload = payload.toMutableMap().apply {
                put("screenName", name)
            }
            log { "trackScreen: $name - $finalPayload" }
            it.trackPage(finalPayload.toJson())
        }, {
            enqueue(ScreenView(name, payload))
        })
    }

    override fun trackEvent(name: String, payload: Map<String, Any?>) {
        execute({
            log { "trackEvent: $name - $payload" }
            it.trackEvent(name, payload.toJson())
        }, {
            enqueue(Event(name, payload))
        })
    }

    override fun trackMediaEvent(name: String, payload: Map<String, Any?>) {
        execute({
            log { "trackMedia: $name - $payload" }
            it.trackMedia(name, payload.toJson())
        }, {
            enqueue(MediaEvent(name, payload))
        })
    }

    /**
     * The catch reports both an unparsable string and a failing trackMedia call as
     * UnsupportedPayload carrying the raw string.
     */
    override fun trackJsonMediaEvent(name: String, payload: String) {
        execute({
            try {
                log { "trackMediaJson: $name - $payload" }
                it.trackMedia(name, JsonObjectWrapper(payload))
            } catch (e: Throwable) {
                config.onError?.invoke(EasyTrackerError.UnsupportedPayload(payload))
            }
        }, {
            enqueue(MediaJsonEvent(name, payload))
        })
    }

    /**
     * Before the bridge is ready, later calls overwrite earlier values for the same key; once
     * ready, the context is sent immediately.
     */
    override fun addContext(params: Map<String, Any?>) {
        execute({
            log { "updateContext: $params" }
            it.setContext(params.toJson())
        }, {
            synchronized(pendingContext) { pendingContext.putAll(params) }
        })
    }

    /**
     * jsApi is cleared first so execute stops dispatching, and destroyed is set under the same
     * lock used by execute and by the initialization store step. Only after that are the scope and
     * job cancelled and resources released.
     */
    override fun destroy() {
        jsApi = null
        synchronized(this) { destroyed.set(true) }
        initializationJob?.cancel()
        initializationJob = null
        scope.cancel()
        if (!config.sharedJsBridge) {
            jsBridgeWrapper?.release()
        }
        application.unregisterActivityLifecycleCallbacks(activityLifecycleWrapper)
        activityLifecycleWrapper.clear()
        trackers.forEach { it.activityLifecycleWrapper = null }
        jsBridgeWrapper = null
        pendingContext.clear()
        queue.clear()
        eventListeners.clear()
        config.onClientDisposed?.invoke()
        config.reset()
    }

    override fun addEventListener(listener: EasyTrackerEventListener) {
        eventListeners.add(listener)
    }

    override fun removeEventListener(listener: EasyTrackerEventListener) {
        eventListeners.remove(listener)
    }

    /**
     * Merges the [pendingContext] with the one provided by the [contextProvider].
     * Data stored in the [pendingContext] takes priority over the one provided by the [contextProvider].
     */
    private suspend fun mergeContext(): Map<String, Any?> {
        // Read before taking the lock, because get is a suspend call; the pending map is emptied
        // so its values are sent once.
        val contextMap = contextProvider.get().toMutableMap<String, Any?>()
        synchronized(pendingContext) {
            contextMap.putAll(pendingContext)
            pendingContext.clear()
        }
        return contextMap
    }

    internal fun reportError(error: EasyTrackerError) {
        config.onError?.invoke(error)
    }

    private fun enqueue(action: EasyTrackerAction) {
        // When the queue already holds queueSize actions, the new one is dropped and reported. For
        // example, with queueSize 3 and three queued, the fourth call reports QueueFull.
        if (queue.size == config.queueSize) {
            config.onError?.invoke(
                EasyTrackerError.QueueFull("Event queue is full, dropping event: $action")
            )
        } else {
            queue.offer(action)
        }
    }

    /**
     * jsApi is read again under the lock before falling back, and the fallback is skipped once
     * destroyed is set. The ready branch launches onJsReady on scope, so callers never block on
     * the bridge.
     */
    private fun execute(
        onJsReady: (JsApi) -> Unit,
        onPendingInitialization: () -> Unit
    ) {
        jsApi?.let { scope.launch { onJsReady(it) } } ?: synchronized(this) {
            jsApi?.let { scope.launch { onJsReady(it) } }
                ?: run {
                    if (!destroyed.get()) {
                        onPendingInitialization()
                    }
                }
        }
    }

    private fun observeActivityLifecycle() {
        application.registerActivityLifecycleCallbacks(activityLifecycleWrapper)
        trackers.forEach {
            it.activityLifecycleWrapper = activityLifecycleWrapper
        }
    }

    /**
     * Drains everything queued at this moment in FIFO order, then replays each action through the
     * public track methods, which now take execute's ready branch.
     */
    internal fun flushQueue() {
        scope.launch {
            generateSequence { queue.poll() }.toList().forEach {
                when (it) {
                    is ScreenView -> trackScreen(it.screenName, it.payload)
                    is Event -> trackEvent(it.name, it.payload)
                    is MediaEvent -> trackMediaEvent(it.name, it.payload)
                    is MediaJsonEvent -> trackJsonMediaEvent(it.name, it.payload)
                }
            }
        }
    }

    /**
     * Skips converting the payload when no listener is registered.
     */
    private fun emit(eventName: String, payload: JsonObjectWrapper?) {
        if (eventListeners.isNotEmpty()) emit(eventName, payload?.toPayloadObject()?.toMap())
    }

    /**
     * A payload that is not an array is ignored, and elements that are not objects or that
     * fromPayloadObject rejects are skipped.
     */
    private fun processCommands(commands: JsonObjectWrapper) {
        scope.launch {
            commands.toPayloadArray()?.let { payloadArray ->
                repeat(payloadArray.count) {
                    payloadArray.getObject(it)?.let { payloadObject ->
                        TrackerCommand.fromPayloadObject(payloadObject)?.let { command ->
                            processCommand(command)
                        }
                    }
                }
            } ?: return@launch
        }
    }

    /**
     * Listeners run on the main dispatcher and receive the payload without null values. An
     * exception in one listener is reported without stopping the others.
     */
    private fun emit(name: String, payload: Map<String, Any?>?) {
        scope.launch(Dispatchers.Main) {
            eventListeners.forEach {
                try {
                    it.onEventSent(name, buildMap { payload?.forEach { (key, value) -> if (value != null) put(key, value) } })
                } catch (e: Throwable) {
                    config.onError?.invoke(EventListenerException(e))
                }
            }
        }
    }

    /**
     * Every tracker whose identifier equals command.provider processes the command, and with no
     * match it is dropped silently. An EasyTrackerError is reported as is, while other throwables
     * are wrapped with the tracker identifier.
     */
    internal fun processCommand(command: TrackerCommand) {
        if (debug) {
            Log.i(TAG, command.toString())
        }
        for (it in trackers) {
            // only the tracker the command is addressed to processes it
            if (it.identifier == command.provider) {
                try {
                    it.process(command)
                } catch (e: EasyTrackerError) {
                    config.onError?.invoke(e)
                } catch (e: Throwable) {
                    config.onError?.invoke(
                        EasyTrackerError.TrackerError(
                            it.identifier, e
                        )
                    )
                }
            }
        }
    }

    /**
     * EchoTracker and SDKLessTracker instances are left out of the logged list.
     */
    private fun logTrackers() {
        val filteredTrackers =
            trackers.filter { it !is EchoTracker && it !is SDKLessTracker }.map { it.identifier }
        log {
            "setup trackers: $filteredTrackers"
        }
    }

    /**
     * Taking a lambda means the message string is built only in debug mode.
     */
    private fun log(message: () -> String) {
        if (debug) Log.i(TAG, message.invoke())
    }

    private fun Map<String, Any?>.toJson() = JsonObjectWrapper(this)
    private fun List<*>.toJson() = JsonObjectWrapper(this)
}
