/*
 * Tracks network state and sends GET requests that are retried after the device comes back online.
 * The companion object holds one shared OkHttp client, a lock-guarded list of listeners and
 * helpers that reduce the active network to an integer type code. When sendHttpRequest fails while
 * offline, it registers a listener through addListener. onReceive runs for each broadcast this
 * receiver gets: it reads the current state, notifies every listener and drops them all once
 * connected, and a dropped retry listener re-sends its request. Retries therefore happen only when
 * onReceive runs after connectivity returns.
 */
package com.galrerel.sevenoneads.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.galrerel.sevenoneads.controllers.SevenOneAds
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.jvm.jvmName
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class Connectivity : BroadcastReceiver() {

    companion object {

        internal val TAG = Connectivity::class.jvmName

        /**
         * Shared by every request; connect, write and read each time out after 10 seconds, and a
         * timeout reaches onFailure as an IOException.
         */
        private var okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        /**
         * addListener adds to this list, including from OkHttp callback threads, and onReceive
         * reads and prunes it, so every access goes through listenersLock.
         */
        private var connectivityReceiverListeners = arrayListOf<ConnectivityReceiverListener>()

        private val listenersLock: Lock = ReentrantLock()

        /**
         * Codes returned by getConnectionType; callers only ever see the Int.
         */
        private const val TYPE_UNKNOWN = 0
        private const val TYPE_WIFI = 2
        private const val TYPE_UNKNOWN_CELLULAR = 3
        private const val TYPE_2G = 4
        private const val TYPE_3G = 5
        private const val TYPE_4G = 6

        internal fun addListener(listener: ConnectivityReceiverListener) {
            listenersLock.withLock { connectivityReceiverListeners.add(listener) }
        }

        /**
         * False when there is no active network, since activeNetworkInfo is then null.
         */
        internal fun isConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork?.isConnected ?: false
        }

        private fun getNetworkInfo(context: Context): NetworkInfo? {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo
        }

        /**
         * Same check for a NetworkInfo the caller already holds; null gives false.
         */
        internal fun isConnected(networkInfo: NetworkInfo?) = networkInfo?.isConnected ?: false

        /**
         * Null info gives 0, Wi-Fi gives 2 and any other non-mobile transport gives 0. Mobile
         * networks are split by subtype, so an LTE subtype yields 6 and HSPAP yields 5.
         */
        internal fun getConnectionType(networkInfo: NetworkInfo?): Int {
            return if (networkInfo == null)
                TYPE_UNKNOWN
            else if (networkInfo.type == ConnectivityManager.TYPE_WIFI)
                TYPE_WIFI
            else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE)
                when (networkInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_GPRS -> TYPE_2G
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> TYPE_3G
                    TelephonyManager.NETWORK_TYPE_LTE,
                    TelephonyManager.NETWORK_TYPE_IWLAN -> TYPE_4G
                    // Any subtype not listed above falls into else and, like the explicit unknown
                    // subtype, yields 3.
                    TelephonyManager.NETWORK_TYPE_UNKNOWN -> TYPE_UNKNOWN_CELLULAR
                    else -> TYPE_UNKNOWN_CELLULAR
                }
            else TYPE_UNKNOWN
        }

        internal fun getConnectionType(context: Context) = getConnectionType(getNetworkInfo(context))

        /**
         * The callback gets the body on a 2xx response, and null on any other status or on a
         * failure while still connected. It runs on an OkHttp background thread, and while offline
         * it is not called until a retried request completes.
         */
        internal fun sendHttpRequest(url: String, callback: (String?) -> Unit) {
            val request = Request.Builder().get().url(url).build()
            Logger.network(TAG, "GET Request: ${request.body}")

            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // The body is read before the status check so that error bodies are logged
                    // too; string() consumes it, so it can be read only here.
                    val responseBody = response.body?.string()
                    Logger.network(TAG, "GET Response: ${responseBody}")

                    if (response.isSuccessful) {
                        Logger.debug(TAG, "Successfully received file from server")
                        callback.invoke(responseBody)
                    } else {
                        Logger.error(TAG, "HTTP responded with error: ${response.message}")
                        callback.invoke(null)
                    }
                }

                override fun onFailure(call: Call, e: IOException) {

                    Logger.debug(TAG, "HTTP request failed with error: ${e.localizedMessage}", true)
                    // Only failures while offline are retried. A failure while still connected,
                    // such as a timeout, passes null to the callback.
                    if (!isConnected(SevenOneAds.context)) {
                        Logger.debug(TAG, "Not connected to the internet, adding connection listener")

                        // Retry the request once the device is back online
                        addListener(object: ConnectivityReceiverListener {
                            override fun onNetworkConnectionChanged(isConnected: Boolean) {
                                if (isConnected) {
                                    Logger.debug(TAG, "Reconnected to internet - trying to send HTTP request again")
                                    // Each retry is a new request with the same callback, and it
                                    // re-registers in the same way if the device is offline again
                                    // when it fails.
                                    sendHttpRequest(url, callback)
                                }
                            }
                        })
                    } else {
                        callback.invoke(null)
                    }
                }
            })
        }
    }

    /**
     * State is re-read from SevenOneAds.context rather than taken from the intent. The whole pass
     * holds the lock, so addListener on another thread waits until it ends. A retry started by a
     * listener only enqueues its call, so its failure handler adds its listener after this pass.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val lock: Lock = listenersLock
        lock.withLock {
            val isConnected = isConnected(SevenOneAds.context)
            val iterator = connectivityReceiverListeners.iterator()

            // Listeners are notified of every change and dropped once connected
            while (iterator.hasNext()) {
                val listener = iterator.next()
                listener.onNetworkConnectionChanged(isConnected)

                if (isConnected) {
                    iterator.remove()
                }
            }
        }
    }
}
