/*
 * Builds the request URL for one in-stream ad break, or returns null. Each getAdBlock call first
 * checks consent and allows only one pre roll and one post roll per instance. It then takes
 * dynamic and static parameters from the shared config controller, resolves each dynamic internal
 * key to a value, renames it to its translated key and drops empty values. Finally it joins
 * everything into base/rollType/?k=v&… form. The mid-roll counter and the two roll flags live on
 * the instance, so one provider serves exactly one piece of content.
 */
package com.galrerel.sevenoneads.containers

import com.galrerel.sevenoneads.controllers.BehaviouralTargetingController
import com.galrerel.sevenoneads.controllers.SevenOneAds
import com.galrerel.sevenoneads.model.InStreamDynamicParamsMapping
import com.galrerel.sevenoneads.model.InStreamProviderInterface
import com.galrerel.sevenoneads.model.InStreamType
import com.galrerel.sevenoneads.utils.GlobalSettings
import com.galrerel.sevenoneads.utils.Logger
import com.galrerel.sevenoneads.utils.Util
import java.util.Locale
import kotlin.random.Random

class InStreamProvider(
    private val formatTopDomain: String?,
    private val formatSubDomain: String?,
    private val assetId: String?,
    private var isLongContent: Boolean = false,
    private val behaviouralTargetingController: BehaviouralTargetingController
): InStreamProviderInterface {

    @Suppress("PrivatePropertyName")
    private val TAG = InStreamProvider::class.java.name
    /**
     * Next mid-roll "pos" value; it advances only when a dynamic "pos" key is resolved for a
     * non-pre/post request.
     */
    private var currentMidRollBlock: Int = 1
    /**
     * Once set, this is never cleared, so every later pre-roll request on this instance returns
     * null.
     */
    private var preRollAlreadyRequested: Boolean = false
    private var postRollAlreadyRequested: Boolean = false

    /**
     * Returns null when ad requests are disallowed, when a pre or post roll is repeated, or when
     * the config has no base URL.
     */
    override fun getAdBlock(ofType: InStreamType): String? {
        Logger.debug(TAG, "API Call: InStreamProvider.getAdBlock(ofType: ${ofType})")

        if (SevenOneAds.consentController.allowAdRequests) {
            when (ofType) {
                InStreamType.preRoll -> {
                    if (preRollAlreadyRequested) {
                        Logger.warning(TAG, "You have already requested a pre roll for this content - Only a single pre roll can be requested per provider", true)
                        return null
                    }
                    preRollAlreadyRequested = true
                }

                InStreamType.postRoll -> {
                    if (postRollAlreadyRequested) {
                        Logger.warning(TAG, "You have already requested a post roll for this content - Only a single post roll can be requested per provider", true)
                        return null
                    }
                    postRollAlreadyRequested = true
                }
                else -> {/* Not a major roll, ignore */}
            }

            val dynamicParams = SevenOneAds.configController.getInStreamDynamicParams()
            val staticParams = SevenOneAds.configController.getInStreamStaticParams()

            val queryParams = buildQueryParams(ofType, assetId, isLongContent, dynamicParams, staticParams)

            // The path segment is the lowercased toString of the requested type.
            SevenOneAds.configController.getInStreamBaseUrl()?.let { baseUrl ->
                return buildUrl(baseUrl, ofType.toString().lowercase(Locale.getDefault()), queryParams)
            } ?: run {
                Logger.error(TAG, "Base URL does not exist in config - Please report this to Northwind Media")
            }
        } else {
            Logger.debug(TAG, "All ad requests have been disabled by the ConsentController.")
        }
        return null
    }

    /**
     * Dynamic values are written first and static values second, so a static key equal to a
     * translated dynamic key overwrites it.
     */
    private fun buildQueryParams(
        inStreamType: InStreamType,
        assetId: String?,
        isLongContent: Boolean,
        dynamicParams: Array<InStreamDynamicParamsMapping>?,
        staticParams: Map<String, String>?
    ): Map<String, String> {

        val queryParams = mutableMapOf<String, String>()

        // The prediction string is flattened into query form: braces and spaces are removed and
        // commas become "&", so "{a=1, b=2}" becomes "a=1&b=2".
        val behaviouralTargeting = if(SevenOneAds.consentController.allowBehaviouralTargeting)
            behaviouralTargetingController.getCurrentPrediction().toString().replace("{", "").replace("}", "").replace(" ", "").replace(",", "&")
        else
            (GlobalSettings.BEHAVIOURAL_TARGETING_FALLBACK.toString().replace("{", "").replace("}", "").replace(" ", "").replace(",", "&"))


        val customTargeting = Util.mutableMapToString(SevenOneAds.targetingController.customPageTargeting.toMutableMap())

        val targetingItems = listOf(
            behaviouralTargeting,
            customTargeting
        )

        // Empty parts are skipped so the join never produces a leading, trailing or doubled "&".
        val targeting = targetingItems.filter { targetingItem ->
            targetingItem.isNotEmpty()
        }.joinToString("&")

        dynamicParams?.forEach {
            val value = when (it.internalKey) {
                "os" -> {
                    GlobalSettings.PLATFORM
                }
                "format" -> {
                    SevenOneAds.configController.getInStreamCategoryFromFormat(formatTopDomain, formatSubDomain)
                }
                "assetid" -> {
                    assetId ?: ""
                }
                "pos" -> {
                    // Pre and post rolls always send "1", while successive mid rolls send "1",
                    // "2", "3" and so on.
                    getNextBlockNumber(inStreamType)
                }
                "debug" -> {
                    Util.boolToString(SevenOneAds.configController.getInStreamDebugFlag())
                }
                "pods" -> {
                    SevenOneAds.configController.getInStreamPodsValue() ?: ""
                }
                "ppid" -> {
                    if(SevenOneAds.consentController.allowPpid) SevenOneAds.targetingController.ppid else ""
                }
                "idfa" -> {
                    // Falls back to "0" rather than an empty string, so the parameter survives the
                    // empty-value filter below.
                    if(SevenOneAds.consentController.allowAdvertisingId) SevenOneAds.targetingController.getAdvertisingId() else "0"
                }
                "mandateid" -> {
                    SevenOneAds.configController.getAppName() ?: ""
                }
                "correlator" -> {
                    generateCorrelator()
                }
                "gdpr_consent" -> {
                    SevenOneAds.consentController.consentString
                }
                "uncertified_vendors" -> {
                    // Sends the negation of allowUncertifiedVendors.
                    Util.boolToString(!SevenOneAds.consentController.allowUncertifiedVendors)
                }
                "targeting" -> {
                    // This is the only value that is URL-encoded; buildUrl inserts every other
                    // value as it is.
                    Util.urlEncodeString(targeting)
                }
                "npa" -> {
                    SevenOneAds.targetingController.getOptoutFlag()
                }
                "device" -> {
                    GlobalSettings.DEVICE_TYPE
                }
                "longplay" -> {
                    Util.boolToString(isLongContent)
                }
                else -> { "" }
            }
            // The value is computed before translation is checked, so an untranslated "pos" key
            // still advances the mid-roll counter but is never sent.
            SevenOneAds.configController.getTranslatedInStreamKey(it.internalKey)?.let { translatedKey ->
                queryParams[translatedKey] = value
            }
        }

        staticParams?.forEach {
            queryParams[it.key] = it.value
        }

        // Drop parameters with empty values
        val mutableMap = mutableMapOf<String, String>()
        // This runs after the static parameters are merged, so empty static values are dropped as
        // well.
        for ((key, value) in queryParams) {
            if (value.isNotEmpty()) {
                mutableMap[key] = value
            }
        }
        return mutableMap
    }

    /**
     * Pairs appear in the map's iteration order, and keys and values are not encoded here. With
     * {a=1, b=2} and "preroll" the result is "base/preroll/?a=1&b=2", and an empty map gives
     * "base/preroll/?".
     */
    private fun buildUrl(url: String, rollType: String, dict: Map<String, String>): String {
        var urlString = "$url/$rollType/?"
        dict.asIterable().forEachIndexed { i, element ->
            urlString += "${element.key}=${element.value}"
            // Adds a separator after every pair except the last.
            if (i < dict.count() - 1) { urlString += "&" }
        }
        return urlString
    }

    private fun generateCorrelator(): String {
        // The upper bound is exclusive, so the value lies between 1 and 99999998.
        return Random.nextInt(1, 99999999).toString()
    }

    private fun getNextBlockNumber(inStreamType: InStreamType): String {
        return if (inStreamType == InStreamType.preRoll || inStreamType == InStreamType.postRoll) {
            "1"
        } else {
            // Returns the current block number before incrementing it, so the first mid roll gets
            // "1".
            val blockNumber = currentMidRollBlock.toString()
            currentMidRollBlock += 1
            blockNumber
        }
    }
}
