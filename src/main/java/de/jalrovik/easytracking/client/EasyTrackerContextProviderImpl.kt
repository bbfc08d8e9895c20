/*
 * Builds a new context map on each get call from the device, tracker, advertising-id and
 * connectivity providers, then lays the caller-supplied user context over it. The providers are
 * queried on every call, so values such as screen size reflect the device at that moment.
 */
package de.jalrovik.easytracking.client

import de.jalrovik.easytracking.AdvertisingIdProvider
import de.jalrovik.easytracking.ConnectivityProvider
import de.jalrovik.easytracking.EasyTrackerInterface
import de.jalrovik.easytracking.EchoTracker

internal class EasyTrackerContextProviderImpl(
    private val advertisingIdProvider: AdvertisingIdProvider,
    private val connectivityProvider: ConnectivityProvider,
    private val deviceProvider: EasyTrackerDeviceProvider,
    private val trackers: List<EasyTrackerInterface>,
    private val userContext: Map<String, Any>
) : EasyTrackerContextProvider {

    override suspend fun get(): Map<String, Any> {
        val context = mutableMapOf<String, Any>()

        val deviceModel = deviceProvider.get()
        context["deviceModel"] = deviceModel.modelIdentifier
        // Optional device fields are left out rather than stored as null, since the map holds only
        // non-null values.
        deviceModel.buildNumber?.let { context["appBuildNumber"] = it }
        deviceModel.versionString?.let { context["appVersion"] = it }
        context["deviceType"] = deviceModel.deviceType
        context["currentScreenSize"] = mapOf(
            "width" to deviceModel.displayWidth,
            "height" to deviceModel.displayHeight
        )
        deviceModel.deviceInstallerStore?.let { context["deviceInstallerStore"] = it }
        context["osName"] = deviceModel.osName
        context["osVersion"] = deviceModel.osVersion
        context["deviceManufacturer"] = deviceModel.manufacturer

        val sdkVersions = mutableMapOf<String, Any>()
        // EchoTracker instances are skipped. Trackers that share an identifier keep the last one's
        // version, and a list holding only EchoTrackers produces no sdkVersions key.
        trackers.forEach {
            if (it !is EchoTracker) sdkVersions[it.identifier] = it.sdkVersion
        }
        if (sdkVersions.isNotEmpty()) {
            context["sdkVersions"] = sdkVersions
        }

        advertisingIdProvider.get()?.let { context["advertisingId"] = it }

        context["connectionType"] = connectivityProvider.get().stringValue

        // Applied last so user keys override computed ones. For example, a userContext mapping
        // osName to X replaces Android.
        context.putAll(userContext)

        return context
    }
}
