/*
 * Fetches behavioural targeting predictions from the configured nuggAd query URL, keeps the latest
 * one in memory and persists it to storage in Map.toString() form. On construction the stored
 * string is parsed back into a map, or the fallback map is used. loadPredictions checks a pending
 * flag and a 30-second cap, then builds the query on a Default-dispatcher coroutine and enqueues
 * an OkHttp call. The call's callback replaces the prediction, saves it and clears the pending
 * flag. deletePredictions resets the prediction to the fallback and saves that.
 */
package com.galrerel.sevenoneads.controllers

import com.galrerel.sevenoneads.model.NuggAdConfigModel
import com.galrerel.sevenoneads.utils.GlobalSettings
import com.galrerel.sevenoneads.utils.Logger
import com.galrerel.sevenoneads.utils.StorageInterface
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

internal class BehaviouralTargetingController(
        configController  : ConfigController,
        private val consentController: ConsentController,
        private val targetingController: TargetingController,
        private val storage: StorageInterface)
{
    private val logTag = "BehaviouralTargetingController"
    /**
     * Null when the config has no nuggAd section, in which case loadPredictions returns at once.
     */
    private val nuggAdModel: NuggAdConfigModel?
    private val frequencyCapping : Long = 30000
    private val okHttpClient: OkHttpClient
    /**
     * Set before launching and cleared in the response and failure callbacks, so a second call is
     * refused while one is in flight.
     */
    private var requestPending = false
    /**
     * Zero until the first successful response, so diff equals the current epoch time and the cap
     * cannot block the first request.
     */
    private var lastRetrievedTime : Long = 0
    /**
     * Compared by equality in loadPredictions to tell a real prediction from the fallback.
     */
    private var currentPrediction : MutableMap<String, String> = GlobalSettings.BEHAVIOURAL_TARGETING_FALLBACK

    init {
        okHttpClient = OkHttpClient()
        nuggAdModel = configController.nuggAdConfig
        // Replaces the initial fallback with whatever the stored string parses to.
        currentPrediction = loadPredictionFromStorage()
    }

    internal fun getCurrentPrediction() : Map<String, String> {
        return currentPrediction
    }

    internal fun deletePredictions() {
        currentPrediction = GlobalSettings.BEHAVIOURAL_TARGETING_FALLBACK
        // Written as "{key=value, ...}", the form loadPredictionFromStorage parses back.
        storage.save("behaviouralTargetingPredictions", currentPrediction.toString())
        Logger.info(logTag, "Deleted behavioural targeting predictions")
    }

    internal fun loadPredictions() {
        if (nuggAdModel == null) return

        val now = System.currentTimeMillis()
        val diff = now - lastRetrievedTime

        // Make sure only one request is running at a time
        if (requestPending) {
            Logger.debug(logTag, "Call already running")
            return
        }
        // Make sure that there is a frequency capping
        if (currentPrediction != GlobalSettings.BEHAVIOURAL_TARGETING_FALLBACK && diff < frequencyCapping) {
            Logger.debug(logTag, "Already retrieved behavioural targeting ${diff/1000} sec ago. Frequency capping is ${frequencyCapping/1000} sec")
            return
        }
        requestPending = true
        GlobalScope.launch (Dispatchers.Default) {
            // Null when the base URL is not a valid HTTP or HTTPS URL; the later safe calls then
            // add nothing.
            val urlBuilder = nuggAdModel.somqueryBaseUrl.toHttpUrlOrNull()?.newBuilder()
            SevenOneAds.configController.appName?.let { urlBuilder?.addQueryParameter("mandator_id", it) } ?: run {
                Logger.error(logTag, "Could not find mandator ID for targeting request!")
                return@launch
            }
            urlBuilder?.addQueryParameter("nuggad_site_id", nuggAdModel.appId)

            // Add user identifier if consent was given
            val uuid = "uuid"
            // The advertising ID is sent under "uuid" only when consent allows it.
            if (consentController.allowAdvertisingId) urlBuilder?.addQueryParameter(uuid, targetingController.advertisingId)

            // Add GDPR consent
            urlBuilder?.addQueryParameter("gdpr_consent", consentController.consentString)

            // Add used operation system
            urlBuilder?.addQueryParameter("operating_system", GlobalSettings.PLATFORM)

            val url = urlBuilder?.build()?.toString()
            val request = Request.Builder().url(url.toString()).build()

            okHttpClient.newCall(request).enqueue(object: Callback {
                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        val body = response.body?.string()
                        // A missing body is parsed as an empty object, which yields an empty map.
                        val json = JSONObject(body ?: "{}")
                        Logger.info(logTag, "Received behavioural targeting prediction")
                        Logger.debug(logTag, "Prediction: $json")
                        // Transform JSONObject to Map
                        val map : MutableMap<String, String> = mutableMapOf()
                        for (item in json.keys()) {
                            val value = json.get(item)
                            // Nested objects or arrays are stored as their JSON text.
                            map[item] = value.toString()
                        }
                        // store prediction to Storage as string
                        storage.save("behaviouralTargetingPredictions", map.toString())
                        currentPrediction = map
                        // Set only on success, so a failed request does not start the capping
                        // window.
                        lastRetrievedTime = System.currentTimeMillis()
                        requestPending = false
                    }
                    else {
                        // The old prediction and timestamp stay unchanged, so the next
                        // loadPredictions call can retry immediately.
                        Logger.error(logTag, "Behavioural targeting request failed with message: ${response.message}")
                        requestPending = false
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    Logger.error(logTag, "Behavioural targeting request error", e)
                    requestPending = false
                }
            })
        }
    }

    /**
     * Example: "{a=1, b=2}" loses its braces, splits on commas into "a=1" and " b=2", then on "="
     * into a→1 and b→2. Only keys are trimmed.
     */
    private fun loadPredictionFromStorage() : MutableMap<String, String> {
        // Retrieve and transform predictions to Map
        val predictionString = storage.load("behaviouralTargetingPredictions", "")
        return try {
            val string = predictionString.replace("{", "").replace("}", "")
            // Both the empty default and a stored "{}" reduce to an empty string here and yield
            // the fallback.
            if (string.isNotEmpty()) {
                val items = string.split(",")
                items.map {
                    val item = it.split("=")
                    // Map.toString() separates entries with ", "
                    item[0].trim() to item[1]
                }.toMap(mutableMapOf())
            }
            else GlobalSettings.BEHAVIOURAL_TARGETING_FALLBACK
        }
        catch (e : Exception) {
            // Reached when an entry has no "=", because item[1] then throws.
            Logger.debug(logTag, "Stored behavioural targeting prediction is malformed. Returning fallback.")
            GlobalSettings.BEHAVIOURAL_TARGETING_FALLBACK
        }
    }
}
