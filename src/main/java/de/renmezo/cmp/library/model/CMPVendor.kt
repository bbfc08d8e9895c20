/*
 * Public Gson model of a vendor. The private setters keep callers read-only, while Gson still
 * fills the fields by reflection.
 */
package de.renmezo.cmp.library.model

import com.google.gson.annotations.SerializedName

/**
 * Class for CMP Vendors
 */
class CMPVendor {

    @SerializedName("id")           var id: String? = null
        private set
    @SerializedName("name")         var name: String? = null
        private set
    @SerializedName("type")         var type: String? = null
        private set
    @SerializedName("consent")      var consent: CMPVendorStatus? = null
        private set
    @SerializedName("legitimateInterestConsent") var legitimateInterestConsent: CMPVendorStatus? = null
        private set

    /**
     * Shared by consent and legitimate-interest status; when the JSON lacks "status", the value
     * stays false.
     */
    class CMPVendorStatus {
        var status: Boolean = false
    }
}
