/*
 * Works out the ad consent flags by sending the stored consent string to a remote consent endpoint
 * and parsing the JSON reply into ConsentModel. The flags are recomputed at construction, whenever
 * storage reports a write to the consent string key, and whenever the uncertified-vendor setting
 * changes. After a reply arrives, or fails to arrive, the personalised-ads flag is pushed to the
 * targeting controller and location tracking is applied again. A missing reply or a parse failure
 * falls back to non-personalised defaults that still allow ad requests.
 */
package com.galrerel.sevenoneads.controllers

import com.galrerel.sevenoneads.utils.Connectivity
import com.galrerel.sevenoneads.utils.Logger
import com.galrerel.sevenoneads.utils.StorageInterface
import com.galrerel.sevenoneads.utils.Util
import kotlinx.serialization.json.Json

@Suppress("unused")
internal class ConsentController(
    private val targetingController: TargetingController,
    private val locationController: LocationController,
    private val storage: StorageInterface
) {
    private val TAG = ConsentController::class.java.name

    /**
     * Every assignment saves the value and pushes the combined location flag again, so assigning
     * the same value still has an effect.
     */
    internal var allowLocationTracking = storage.load("locationTrackingAllowed", false) //off by default
        set(value) {
            field = value
            storage.save("locationTrackingAllowed", value)
            updateLocationSettings()
        }
    /**
     * A change reruns the whole consent lookup, because the request sends the negation of this
     * value as uncertified_vendors.
     */
    internal var allowUncertifiedVendors = storage.load("allowUncertifiedVendors", true) // on by default
        set(value) {
            field = value
            storage.save("allowUncertifiedVendors", value)
            onChangeConsentString()
        }


    /**
     * The flags below are only written by the consent lookup, and all of them stay false until it
     * has run.
     */
    internal var allowBehaviouralTargeting = false
        private set
    internal var allowHeaderBidding = false
        private set
    internal var allowPersonalisedAds = false
        private set

    internal var allowAdRequests = true
        private set

    internal val allowAdvertisingId: Boolean
        get() = allowPersonalisedAds

    internal val allowPpid: Boolean
        get() = allowPersonalisedAds

    /**
     * The first call reads whatever string is already stored, and the observer then follows later
     * writes to the same key.
     */
    init {
        onChangeConsentString()
        storage.observe("IABTCF_TCString") { onChangeConsentString() }
    }

    private fun onChangeConsentString() {
        val consentString = consentString

        // With no string stored, no request is made and the controllers are not updated on this
        // path.
        if (consentString.isEmpty()) { //default
            Logger.debug(TAG, "Could not load consent string from storage. Falling back to default settings. (non-personalised ads)")

            allowPersonalisedAds = false
            allowBehaviouralTargeting = false
            allowHeaderBidding = false
            allowAdRequests = true

            return
        }

        // For example, when allowUncertifiedVendors is true, the parameter carries
        // Util.boolToString(false).
        val params = mapOf(
            "gdpr_consent" to consentString,
            "uncertified_vendors" to Util.boolToString(!allowUncertifiedVendors)
        )
        val queryString = params.map{ entry -> "${entry.key}=${entry.value}"}.joinToString("&")
        val uri = "https://consent-api.example/consent/inapp?$queryString"
        Connectivity.sendHttpRequest(uri) { it ->
            Logger.debug(TAG, "Network Response: $it")
            // A null response is treated as a failed request.
            if(it == null) {
                Logger.debug(TAG, "Could not retrieve consent settings! Falling back to default settings. (non-personalised ads)")

                allowPersonalisedAds = false
                allowBehaviouralTargeting = false
                allowHeaderBidding = false
                allowAdRequests = true

                updateConsentSettings()
                return@sendHttpRequest
            }

            try {
                // The nonstrict configuration lets the reply carry keys that ConsentModel does not
                // declare.
                val json = Json.nonstrict
                val consentModel = json.parse<ConsentModel>(ConsentModel.serializer(), it)

                allowPersonalisedAds = consentModel.fullConsent
                allowBehaviouralTargeting = consentModel.behaviouralTargeting.fullConsent
                allowHeaderBidding = consentModel.bidding.fullConsent
                // Ad requests stay allowed only when the reply reports hasSomVendorId.
                allowAdRequests = consentModel.hasSomVendorId

                Logger.debug(TAG, "Successfully parsed consent settings.")
            }
            catch (e: Exception) {
                allowPersonalisedAds = false
                allowBehaviouralTargeting = false
                allowHeaderBidding = false
                allowAdRequests = true

                Logger.error(TAG, "Error while parsing JSON string!", e)
            }

            updateConsentSettings()
        }
    }

    private fun updateConsentSettings() {
        Logger.info(TAG, "allowPersonalisedAds set to ${allowPersonalisedAds}")

        targetingController.allowPersonalisedAds = allowPersonalisedAds
        // Assigning the field to itself goes through its setter, so the location flag is
        // recomputed with the new allowPersonalisedAds.
        allowLocationTracking = allowLocationTracking
    }

    private fun updateLocationSettings() {
        // Both flags must be true; for example, personalised ads off and user opt-in on gives
        // false.
        locationController.userEnabledLocationTracking = allowPersonalisedAds && allowLocationTracking
    }

    internal val consentString: String
        get() = storage.load("IABTCF_TCString", "")


}
