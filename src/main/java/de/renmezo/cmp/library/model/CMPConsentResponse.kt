/*
 * Gson model for a consent list nested twice: the top-level "data" object holds its own "data"
 * array.
 */
package de.renmezo.cmp.library.model

import com.google.gson.annotations.SerializedName

/**
 * Class for CMP Consents response
 */
internal class CMPConsentResponse {

    @SerializedName("data") var consentContainer: ConsentContainer? = null

    internal class ConsentContainer {
        var data: List<CMPConsent>? = null
    }
}
