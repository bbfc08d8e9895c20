/*
 * Gson model of one consent entry, holding an id, a nested status object and a category slug.
 */
package de.renmezo.cmp.library.model

import com.google.gson.annotations.SerializedName

/**
 * Class for a CMP Consent
 */
internal class CMPConsent {

    @SerializedName("id")       var consentId:     String? = null
    @SerializedName("consent")  var consentStatus: ConsentStatus? = null
    @SerializedName("categorySlug") var category:  CMPCategoryType? = null

    var name = ""

    internal class ConsentStatus {
        @SerializedName("status")   var value:             Boolean? = null
    }
}
