/*
 * Runs tracking calls through a JavaScript engine held by a JsBridge and hands the commands the
 * script returns to native trackers. The companion's setup evaluates the supplied script, checks
 * for a global apiInstance, maps it onto JsInterface, exposes a localStorage object to the script
 * and sends static device context before returning the instance. Tracking methods launch
 * coroutines on one single-threaded dispatcher, build a parameter map, call the script and pass
 * any returned array to processResult. processResult gives each command to the trackers whose
 * identifier equals its provider. Failures are reported through errorCallback instead of being
 * thrown from launched work.
 */
package de.jalrovik.easytracking

import android.content.Context
import android.util.Log

import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeConfig
import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.PayloadArray
import de.renmezo.oasisjsbridge.PayloadObject
import de.renmezo.oasisjsbridge.toPayload
import de.jalrovik.easytracking.js.LocalStorageWrapperInterface

import java.util.HashMap
import java.util.concurrent.Executors

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances only come from setup, after the bridge and interface
 * are validated and static context has been sent.
 */
class EasyTrackerProductionContext private constructor(
    private val context: Context,
    internal val bridge: JsBridge,
    private val jsInterface: JsInterface,
    trackers: List<EasyTrackerInterface>,
    private var debug: Boolean,
    private val deviceModelProvider: () -> DeviceModel,
    @Suppress("MemberVisibilityCanBePrivate") internal val errorCallback: (EasyTrackerError) -> Unit,
) : EasyTrackerContext {


    private val _trackers = trackers
    /**
     * A SupervisorJob keeps one failed launch from cancelling the other calls; onIdle joins its
     * children and destroy cancels it.
     */
    private val job = SupervisorJob()
    /**
     * One thread means launched JS calls run one at a time on that thread; destroy closes it.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Catches exceptions thrown inside launched blocks outside safeCallJS, such as while building
     * a map, and reports them as UnknownException.
     */
    private val exceptionHandler: CoroutineExceptionHandler = object: CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            errorCallback(EasyTrackerError.UnknownException(exception))
        }
    }
    private val scope = CoroutineScope(job + dispatcher + exceptionHandler)

    /**
     * Returns the block's result, or null when it threw: IllegalArgumentException is reported as
     * JSFunctionNotFound, any other Throwable as JSMethodInvocationError.
     */
    private inline fun <T> safeCallJS(block: (JsInterface) -> T): T? {
        var result: T? = null
        try {
            result = block(jsInterface)
        } catch (e: IllegalArgumentException) {
            errorCallback(EasyTrackerError.JSFunctionNotFound(e))
        } catch (t: Throwable) {
            errorCallback(EasyTrackerError.JSMethodInvocationError(t))
        }
        return result
    }

    override val trackers: List<EasyTrackerInterface>
        get() {
            return _trackers.toList()  // Make a copy to avoid external mutations
        }

    override fun enableWithVendorList(vendorList: List<Any>?) {
        // A null vendor list becomes an empty list, so the script still receives an empty array.
        val jsonList: List<Any> = vendorList ?: listOf()
        scope.launch {
            if (debug) Log.v("EasyTracker", "enableWithVendorList: $jsonList")
            // The script's return value goes through process(), which ignores null and hands
            // anything else to processResult.
            safeCallJS { jsInterface.enableWithVendorList(jsonList.wrap()).process() }
        }
    }

    override fun enable(enable: Boolean, trackers: List<EasyTrackerInterface>) {
        scope.launch {
            val map = getEnableDisablePayload(enable, trackers)
            if (debug) Log.v("EasyTracker", "enable: $map")
            safeCallJS { jsInterface.enable(map.wrap()).process() }
        }
    }

    override fun trackScreen(screenName: String, params: Map<String, Any?>?) {
        scope.launch {
            // Caller params overlay the common parameters and null values are dropped; for example
            // common {a=1} merged with {a=2, b=null} gives {a=2}.
            val map = commonParameters(deviceModelProvider).merge(params)
            // Set after merging, so it replaces any screenName key in params.
            map["screenName"] = screenName
            if (debug) Log.v("EasyTracker", "trackScreen: $screenName - $map")
            safeCallJS { jsInterface.trackPage(map.wrap()).process() }
        }
    }

    override fun trackEvent(eventName: String, params: Map<String, Any?>?) {
        scope.launch {
            val map = commonParameters(deviceModelProvider).merge(params)
            if (debug) Log.v("EasyTracker", "trackEvent: $eventName - $map")
            safeCallJS { jsInterface.trackEvent(eventName, map.wrap()).process() }
        }
    }

    override fun trackMedia(eventName: String, params: Map<String, Any?>?) {
        scope.launch {
            val map = commonParameters(deviceModelProvider).merge(params)
            if (debug) Log.v("EasyTracker", "trackMedia: $eventName - $map")
            safeCallJS { jsInterface.trackMedia(eventName, map.wrap()).process() }
        }
    }

    override fun trackMedia(eventName: String, payloadJson: String) {
        scope.launch {
            // If parsing yields null, the launch returns without calling the script and without
            // reporting an error.
            val payload = PayloadObject.fromJsonString(payloadJson)?.toMap() ?: return@launch
            val map = commonParameters(deviceModelProvider).merge(payload)
            if (debug) Log.v("EasyTracker", "trackMedia: $eventName - $map")
            safeCallJS { jsInterface.trackMedia(eventName, map.wrap()).process() }
        }
    }

    override fun registerPushToken(token: String?) {
        // Runs on the caller's thread without the bridge; only trackers whose isEnabled is true
        // receive the token, and a null token is passed through as is.
        trackers.filter { it.isEnabled }.forEach {
            it.registerDevicePushToken(token)
        }
    }

    override fun setContext(params: Map<String, Any>) {
        scope.launch {
            // Copies params so the caller's map is not changed; a non-null advertisingId from the
            // device model replaces any advertisingId key in params.
            val map = params.toMutableMap()
            deviceModelProvider().advertisingId?.let { map["advertisingId"] = it }
            if (debug) Log.v("EasyTracker", "setContext: $map")
            // Unlike the tracking calls, the script's return value is not passed to processResult.
            safeCallJS { jsInterface.setContext(map.wrap()) }
        }
    }

    /**
     * Called by setup before the instance is returned, so device model, app version and SDK
     * versions reach the script before any tracking call.
     */
    internal suspend fun setStaticContext() {
        val deviceModel = deviceModelProvider()
        val map = HashMap<String, Any?>()
        map["deviceModel"] = deviceModel.modelIdentifier
        deviceModel.buildNumber?.let { map["appBuildNumber"] = it }
        deviceModel.versionString?.let { map["appVersion"] = it }
        val trackerVersions = HashMap<String, String>()
        // EchoTracker is left out of sdkVersions; if two trackers share an identifier, the later
        // one's version wins.
        _trackers.forEach { tracker ->
            if (tracker !is EchoTracker) {
                trackerVersions[tracker.identifier] = tracker.sdkVersion
            }
        }
        // The sdkVersions key is omitted entirely when no non-echo tracker exists.
        if (trackerVersions.isNotEmpty()) {
            map["sdkVersions"] = trackerVersions
        }
        deviceModel.advertisingId?.let { map["advertisingId"] = it }
        safeCallJS { jsInterface.setContext(map.wrap()) }
    }

    /**
     * Only a PayloadArray result is handled; elements that are not objects, or for which
     * fromPayloadObject returns null, are skipped.
     */
    internal fun processResult(result: JsonObjectWrapper) {
        when (val payload = result.toPayload()) {
            is PayloadArray -> {
                for (i in 0 until payload.count) {
                    val command = payload.getObject(i)?.let { TrackerCommand.fromPayloadObject(it) } ?: continue
                    if (debug) Log.v("EasyTracker", command.toString())
                    _trackers.forEach { tracker ->
                        if (tracker.identifier == command.provider) {
                            // Each tracker's failure is reported separately and the loop goes on:
                            // EasyTrackerError is passed on unchanged, anything else is wrapped
                            // with the tracker's identifier.
                            try {
                                tracker.process(command)
                            } catch (e: EasyTrackerError) {
                                errorCallback(e)
                            } catch (e: Throwable) {
                                errorCallback(EasyTrackerError.TrackerError(tracker.identifier, e))
                            }
                        }
                    }
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Runs processResult directly on the caller's thread rather than on the dispatcher.
     */
    override fun passThrough(rawCommands: Array<Map<String, Any?>>) {
        processResult(JsonObjectWrapper(rawCommands))
    }


    /*
     * Wait until all launched JS calls have completed
     */
    internal suspend fun onIdle() {
        // Waits for each child of the supervisor job in turn; used to let all launched JS calls
        // finish.
        val iterator = job.children
        for (child in iterator) {
            child.join()
        }
    }

    override fun destroy() {
        // Launched calls are cancelled first, then the dispatcher thread is closed and only then
        // the bridge released.
        job.cancel()
        dispatcher.close()
        bridge.release()
    }

    override fun setDebug(debug: Boolean) {
        // The flag is read when each launched call runs, so the change also affects calls already
        // queued; the trackers getter copies the list but holds the same tracker objects.
        this.debug = debug
        trackers.forEach { it.isDebug = debug }
    }

    private fun Map<String, Any?>.wrap(): JsonObjectWrapper = JsonObjectWrapper(this)

    private fun List<Any>.wrap(): JsonObjectWrapper = JsonObjectWrapper(this)

    private fun JsonObjectWrapper?.process() {
        this?.run { processResult(this) }
    }

    /**
     * Changes and returns the receiver itself; null params leave it unchanged, and null values
     * neither add nor remove keys.
     */
    private fun MutableMap<String, Any>.merge(params: Map<String, Any?>?): MutableMap<String, Any> {
        return params?.let {map ->
            map.forEach { (key, value) ->
                value?.let { this[key] = it }
            }
            this
        } ?: this
    }

    companion object {


        public suspend fun setup(
            context: Context,
            jsProvider: JSProvider,
            trackers: List<EasyTrackerInterface>,
            debug: Boolean,
            deviceModelProvider: () -> DeviceModel = createAndroidDeviceModelProvider(context.applicationContext),
            errorCallback: (EasyTrackerError) -> Unit)
                : EasyTrackerProductionContext {
            // All setup runs on Dispatchers.Default; errors from setupJsContext or
            // setupJsInterface reach the caller after the bridge has been released.
            return withContext(Dispatchers.Default) {
                val bridge = setupJsContext(jsProvider)
                val jsInterface = setupJsInterface(bridge)
                val localStorage: LocalStorageWrapperInterface = LocalStorageWrapper(context)
                // Makes the native storage object reachable from the script as the global
                // localStorage.
                bridge.registerJsToNativeInterface<LocalStorageWrapperInterface>(localStorage).assignToGlobal("localStorage")
                // Trackers get the debug flag before the context exists, matching what setDebug
                // later does.
                trackers.forEach { it.isDebug = debug }
                val easyTracker = EasyTrackerProductionContext(context, bridge, jsInterface, trackers, debug, deviceModelProvider, errorCallback)
                easyTracker.setStaticContext()
                easyTracker
            }
        }



        /**
         * Setup the JS context, an execution environment
         * @param jsProvider JSProvider for JS code to be passed in
         */
        internal suspend fun setupJsContext(jsProvider: JSProvider): JsBridge {
            // A null script fails with InvalidJS before any bridge is created, so there is nothing
            // to release.
            val jsCode = jsProvider.requestJS() ?: throw EasyTrackerError.InvalidJS()
            val bridge = JsBridge(JsBridgeConfig.standardConfig())
            try {
                // If evaluation throws, the bridge is released and the error is rethrown as
                // JSNotEvaluated carrying the cause.
                bridge.evaluate<Any>(jsCode)
            }
            catch (t: Throwable) {
                bridge.release()
                throw EasyTrackerError.JSNotEvaluated("Error during setup of JS context", t)
            }
            try {
                // A plain JavaScript object converts to the string "[object Object]"; any other
                // result releases the bridge and fails with InvalidJS.
                val apiInstance = bridge.evaluate<String>("apiInstance")
                when (apiInstance) {
                    "[object Object]" -> {
                        // do nothing
                    }

                    else -> {
                        bridge.release()
                        throw EasyTrackerError.InvalidJS()
                    }
                }
            } catch (t: Throwable) {
                // Anything thrown while checking apiInstance also releases the bridge before it is
                // rethrown.
                bridge.release()
                throw t
            }
            return bridge
        }

        /**
         * Setup the JS Interface, a JS object that the native side can use
         * call the desired functions.
         * @param bridge JsBridge
         */
        internal suspend fun setupJsInterface(bridge: JsBridge): JsInterface {
            return try {
                // Wraps the global apiInstance as a JsValue and registers it as a JsInterface
                // proxy, waiting for the registration to complete.
                val value = JsValue(bridge, "apiInstance")
                val jsBridge = value.jsBridge
                    ?: throw JsBridgeError.NativeToJsRegistrationError(
                        JsInterface::class,
                        null,
                        "Cannot map JS value to native object because the JS interpreter has been destroyed"
                    )
                jsBridge.registerNativeToJsInterfaceBlocking(value, JsInterface::class, false, null) as JsInterface
            } catch (t: Throwable) {
                // Any failure, including a null jsBridge, releases the bridge and is rethrown as
                // JSFunctionNotFound with the cause.
                bridge.release()
                throw EasyTrackerError.JSFunctionNotFound(t)
            }
        }
    }
}
