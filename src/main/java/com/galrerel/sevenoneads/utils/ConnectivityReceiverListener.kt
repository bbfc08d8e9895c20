/*
 * Callback that Connectivity.onReceive invokes with whether the device is connected.
 */
package com.galrerel.sevenoneads.utils

interface ConnectivityReceiverListener {
    fun onNetworkConnectionChanged(isConnected: Boolean)
}
