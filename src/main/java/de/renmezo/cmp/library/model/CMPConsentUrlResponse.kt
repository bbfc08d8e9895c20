/*
 * Gson model of a response whose data object carries a URL; either level may be null when absent.
 */
package de.renmezo.cmp.library.model

import com.google.gson.annotations.SerializedName

/**
 * Class for CMP open url response
 */
internal class CMPConsentUrlResponse {

    @SerializedName("data") var consentContainer: UrlContainer? = null

    internal class UrlContainer {
        @SerializedName("url") var url: String? = null
    }
}
