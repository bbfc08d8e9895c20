/*
 * Uploads a map of log entries as one JSON POST to a fixed telemetry endpoint and reports the
 * outcome through a Boolean callback. Serialization runs first, and its failure ends the call with
 * false before any request is built. The request is enqueued on an OkHttp client limited to
 * HTTP/1.1, so the callback fires later on a network thread. A transport failure while the device
 * is offline registers a connectivity listener that reruns the whole upload on reconnect. In that
 * offline case, the callback is held back until the retry finishes.
 */
package com.galrerel.sevenoneads.utils

import com.galrerel.sevenoneads.controllers.SevenOneAds
import com.galrerel.sevenoneads.model.LogData
import kotlinx.serialization.builtins.list
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import kotlin.reflect.jvm.jvmName

internal class CerberusAdapter() {

    companion object {
        val TAG = CerberusAdapter::class.jvmName
    }

    private val json = MediaType.get("application/json; charset=utf-8")
    private var okHttpClient: OkHttpClient = OkHttpClient()

    /**
     * Rebuilds the default client so every call uses HTTP/1.1 only.
     */
    init {
        okHttpClient = okHttpClient.newBuilder()
            .protocols(mutableListOf(Protocol.HTTP_1_1))
            .build()
    }

    /**
     * Always answers through the callback, never by return value: false on serialization error,
     * HTTP error status, or a transport failure while still connected.
     */
    internal fun bulkUploadLogs(logStorage: HashMap<String, LogData>, callback: (Boolean) -> Unit) {
        val stringifiedLogs = createStringifiedJson(logStorage)
        if (stringifiedLogs == null) {
            callback(false)
            return
        }

        val stringifiedLogsRequestObject =
            RequestBody.create(json, stringifiedLogs)

        val postRequest = Request.Builder()
            .post(stringifiedLogsRequestObject)
            .url("https://telemetry.example/in-app/sevenoneads")
            .build()

        Logger.network(TAG, "Sending Cerberus POST request: ${postRequest.body()}")
        okHttpClient.newCall(postRequest).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                Logger.network(TAG, "HTTP response: ${response.message()}")
                // The status is read before the response is closed, so the body is released on
                // both the success and error paths.
                val isSuccessful = response.isSuccessful
                response.close()
                if (isSuccessful) {
                    Logger.debug(TAG, "Successfully uploaded logs to Cerberus")
                    callback(true)
                } else {
                    Logger.warning(TAG, "Cerberus responded with error: ${response.message()}")
                    callback(false)
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Logger.warning(TAG, "Cerberus is not responding. Error: ${e.localizedMessage}")
                val isConnected: Boolean = Connectivity.isConnected(SevenOneAds.context)
                if (!isConnected) {
                    Logger.debug(TAG, "Not connected to the internet, adding connection listener")
                    Connectivity.addListener(object : ConnectivityReceiverListener {
                        override fun onNetworkConnectionChanged(isConnected: Boolean) {
                            if (isConnected) {
                                Logger.debug(
                                    TAG,
                                    "Reconnected to internet - trying to send HTTP request again"
                                )
                                // The retry passes the same map, so it serializes whatever values
                                // the map holds at reconnect time, not a snapshot from the first
                                // attempt.
                                bulkUploadLogs(logStorage, callback)
                            }
                        }
                    })
                } else {
                    callback(false)
                }
            }
        })
    }

    /**
     * Only the map's values are sent and the keys are dropped. Two entries give {"logs":
     * [{…},{…}]}, and an empty map gives {"logs": []}.
     */
    private fun createStringifiedJson(logStorage: HashMap<String, LogData>): String? {
        val stringifiedLogs: String
        val logs = ArrayList(logStorage.values)

        try {
            stringifiedLogs =
                Json.stringify(LogData.serializer().list, logs)

        } catch (e: Exception) {
            Logger.error(TAG, "Error while serializing logs (${e.message})")
            // Null tells bulkUploadLogs to skip the request and report false.
            return null
        }

        return "{\"logs\": $stringifiedLogs}"
    }

}
