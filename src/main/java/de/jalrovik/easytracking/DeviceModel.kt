package de.jalrovik.easytracking

import android.content.Context
import de.jalrovik.easytracking.client.EasyTrackerDeviceProviderImpl

/**
 * What EasyTracker knows of the device and the app.
 */
data class DeviceModel(
    val deviceType: String,
    val manufacturer: String,
    val osVersion: String,
    val osName: String,
    val deviceInstallerStore: String?,
    val modelIdentifier: String,
    val displayHeight: Int,
    val displayWidth: Int,
    val versionString: String?,
    val buildNumber: String?,
    val advertisingId: String? = null,
    val connectivityType: ConnectivityType = ConnectivityType.unknown
)

/**
 * The device model with the current advertising id and connection type, read anew on every call.
 */
fun createAndroidDeviceModelProvider(context: Context): () -> DeviceModel {
    val deviceProvider = EasyTrackerDeviceProviderImpl(context)
    val advertisingIdProvider = AndroidAdvertisingIdProvider(context)
    val connectivityProvider = ConnectivityProviderImpl(context)
    return {
        deviceProvider.get().copy(
            advertisingId = advertisingIdProvider.getAdvertisingId(),
            connectivityType = connectivityProvider.get()
        )
    }
}
