package de.jalrovik.easytracking

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The kind of network the device is on, as sent in the "connectionType" context value.
 */
enum class ConnectivityType(val stringValue: String) {
    wifi("wifi"), cellular("cellular"), ethernet("ethernet"), offline("offline"), unknown("unknown")
}

interface ConnectivityProvider {
    fun get(): ConnectivityType
}

/**
 * Reads the active network from the [ConnectivityManager] (needs ACCESS_NETWORK_STATE).
 */
class ConnectivityProviderImpl(private val context: Context) : ConnectivityProvider {
    override fun get(): ConnectivityType {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return ConnectivityType.unknown
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return ConnectivityType.offline
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectivityType.wifi
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectivityType.cellular
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectivityType.ethernet
            else -> ConnectivityType.unknown
        }
    }
}
