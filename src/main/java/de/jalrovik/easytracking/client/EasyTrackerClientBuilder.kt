/*
 * Turns a configuration block into a ready tracking client. The public build runs the caller's
 * block on a fresh config scope, validates it and converts it to a config, then wires the
 * Android-backed device, advertising id, connectivity, JS bridge and TCF string providers around
 * it. Both paths end in the internal build, which rejects duplicate tracker classes before
 * creating the client implementation. Calling the internal build directly lets other provider
 * implementations be passed in.
 */
package de.jalrovik.easytracking.client

import android.app.Application
import de.jalrovik.easytracking.AdvertisingIdProviderImpl
import de.jalrovik.easytracking.ConnectivityProviderImpl
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.EasyTrackerInterface
import de.jalrovik.easytracking.EchoTracker
import de.jalrovik.easytracking.TcfStringProvider
import de.jalrovik.easytracking.TcfStringProviderImpl
import de.jalrovik.easytracking.js.JsBridgeProvider
import de.jalrovik.easytracking.js.JsBridgeProviderImpl

class EasyTrackerClientBuilder(private val application: Application){

    fun build(scope: EasyTrackerConfigScope.() -> Unit): EasyTrackerClient {
        val configScope = EasyTrackerConfigScope()
        configScope.scope()
        configScope.validate()
        val config = configScope.buildConfig()

        val easyTrackerDeviceProvider = EasyTrackerDeviceProviderImpl(application)
        // Advertising-id failures are wrapped as UnknownException and passed to the scope's
        // onError, which is read when the failure happens; without a handler they are dropped.
        val advertisingIdProvider = AdvertisingIdProviderImpl(application) {
            configScope.onError?.invoke(EasyTrackerError.UnknownException(it))
        }
        val connectivityProvider = ConnectivityProviderImpl(application)

        val easyTrackerContextProvider = EasyTrackerContextProviderImpl(advertisingIdProvider, connectivityProvider, easyTrackerDeviceProvider, config.trackers, config.initialContext)

        // A null url is passed on as an empty string.
        val jsBridgeProvider = JsBridgeProviderImpl(application, configScope.jsFileName, configScope.url ?: "", configScope.jsBridge)

        val tcfStringProvider = TcfStringProviderImpl(application)

        return build(config, jsBridgeProvider, easyTrackerContextProvider, tcfStringProvider)
    }

    /**
     * Builds the client from an already created config and providers.
     */
    internal fun build(config: EasyTrackerConfig, jsBridgeProvider: JsBridgeProvider, contextProvider: EasyTrackerContextProvider, tcfStringProvider: TcfStringProvider): EasyTrackerClient {
        assertSingleInstanceForTrackers(config.trackers)
        return EasyTrackerClientImpl(application, jsBridgeProvider, config, tcfStringProvider, contextProvider)
    }

    private fun assertSingleInstanceForTrackers(trackerList: List<EasyTrackerInterface>) {
        trackerList.forEach { tracker ->
            val trackerListSize = trackerList.filter { it::class.java == tracker::class.java }.size
            // Matching is by exact runtime class, so [A, A] throws on the first A, while
            // [EchoTracker, EchoTracker, B] passes.
            if (trackerList.isNotEmpty() && trackerListSize > 1 && tracker !is EchoTracker) {
                throw AssertionError("2 tracker classes are duplicated: ${tracker::class.java.name}")
            }
        }
    }
}
