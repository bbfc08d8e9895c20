/*
 * Collects client settings through mutable properties, checks them in validate and turns them into
 * an EasyTrackerConfig in buildConfig. The url check lives only in validate, while buildConfig
 * copies the fields as they stand. Of the bridge, buildConfig passes on only whether one was set,
 * and it carries neither url nor jsFileName.
 */
package de.jalrovik.easytracking.client

import android.util.Log
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.EasyTrackerInterface
import de.renmezo.oasisjsbridge.JsBridge
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

class EasyTrackerConfigScope {

    var url: String? = null
    var queueSize: Int = 500
    var debug: Boolean = false
    /**
     * Each call builds a new single-thread executor as the dispatcher. The SupervisorJob keeps one
     * failing child from cancelling its siblings.
     */
    internal var coroutineContextProvider: () -> CoroutineContext = {
        SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    var jsBridge: JsBridge? = null

    var trackers: List<EasyTrackerInterface> = emptyList()

    var jsFileName: String = "etBootstrap.js"

    var initialContext: Map<String, Any> = emptyMap()

    var onError: ((EasyTrackerError) -> Unit)? = null
    var onClientReady: (() -> Unit)? = null
    var onClientDisposed: (() -> Unit)? = null

    internal fun validate() {
        if (url == null) {
            throw IllegalArgumentException("Url not provided. Please set a valid url")
        }
        // The empty-trackers warning and the setup log appear only in debug mode. A null url has
        // already thrown above.
        if (debug) {
            if (trackers.isEmpty()) {
                Log.w("EasyTracker", "Empty list of trackers. Please set the trackers via config scope")
            }
            Log.d("EasyTracker", "Setup with: $url, initial context: $initialContext, ET Version: 3.0.3")
        }
    }

    internal fun buildConfig() = EasyTrackerConfig(
        trackers = trackers,
        debug = debug,
        queueSize = queueSize,
        sharedJsBridge = jsBridge != null,
        initialContext = initialContext,
        coroutineContextProvider = coroutineContextProvider,
        onError = onError,
        onClientReady = onClientReady,
        onClientDisposed = onClientDisposed
    )
}
