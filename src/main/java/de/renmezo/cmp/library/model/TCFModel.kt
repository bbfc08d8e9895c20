/*
 * Gson model of the in-app TCF data event. The payload's "data" object maps field by field onto
 * InAppTCData, and any field missing from the payload stays null. IABTCFKeys gives each TCF value
 * its IAB preference key name. parseInAppTCData turns a payload string into the model and returns
 * null instead of throwing when Gson rejects the text.
 */
package de.renmezo.cmp.library.model

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName

/**
 * The payload of the in-app TCF data event, and the IAB TCF keys its values are stored under.
 */
class TCFModel {

    /**
     * Filled from the payload's "data" field, and null when the payload has no such field.
     */
    @SerializedName("data") var inAppTCData: InAppTCData? = null

    /**
     * These fields carry no SerializedName, so Gson matches them to JSON keys by their exact
     * names. Boxed types let a missing key stay null instead of defaulting to 0 or false.
     */
    class InAppTCData {
        var cmpId: Long? = null
        var cmpVersion: Long? = null
        var tcfPolicyVersion: Long? = null
        var gdprApplies: Boolean? = null
        var publisherCC: String? = null
        var purposeOneTreatment: Boolean? = null
        var useNonStandardStacks: Boolean? = null
        var tcString: String? = null
        var vendorConsents: String? = null
        var vendorLegitimateInterests: String? = null
        var purposeConsents: String? = null
        var purposeLegitimateInterests: String? = null
        var specialFeatureOptins: String? = null
        var publisherConsent: String? = null
        var publisherLegitimateInterests: String? = null
        var publisherCustomPurposesConsents: String? = null
        var publisherCustomPurposesLegitimateInterests: String? = null
    }

    /**
     * The stored name is the key property, not the constant name, e.g. GDPRApplies.key is
     * IABTCF_gdprApplies.
     */
    enum class IABTCFKeys(val key: String) {
        CmpSdkId("IABTCF_CmpSdkID"),
        CmpSdkVersion("IABTCF_CmpSdkVersion"),
        PolicyVersion("IABTCF_PolicyVersion"),
        GDPRApplies("IABTCF_gdprApplies"),
        PublisherCC("IABTCF_PublisherCC"),
        PurposeOneTreatment("IABTCF_PurposeOneTreatment"),
        UseNonStandardStacks("IABTCF_UseNonStandardStacks"),
        TCString("IABTCF_TCString"),
        VendorConsents("IABTCF_VendorConsents"),
        VendorLegitimateInterests("IABTCF_VendorLegitimateInterests"),
        PurposeConsents("IABTCF_PurposeConsents"),
        PurposeLegitimateInterests("IABTCF_PurposeLegitimateInterests"),
        SpecialFeaturesOptIns("IABTCF_SpecialFeaturesOptIns"),
        PublisherConsent("IABTCF_PublisherConsent"),
        PublisherLegitimateInterests("IABTCF_PublisherLegitimateInterests"),
        PublisherCustomPurposesConsents("IABTCF_PublisherCustomPurposesConsents"),
        PublisherCustomPurposesLegitimateInterests("IABTCF_PublisherCustomPurposesLegitimateInterests")
    }

    companion object {
        private const val TAG = "TCFModel"

        /** Null for a null or malformed payload. */
        fun parseInAppTCData(payload: String?): TCFModel? {
            if (payload == null) return null
            return try {
                // Builds a new Gson for each call. Empty text yields null from Gson instead of
                // throwing.
                Gson().fromJson(payload, TCFModel::class.java)
            } catch (e: JsonParseException) {
                // Both malformed JSON and type mismatches arrive as JsonParseException or a
                // subclass, so both end here and are only logged at debug level.
                Log.d(TAG, "TCFModel JsonParseException : $e")
                null
            }
        }
    }
}
