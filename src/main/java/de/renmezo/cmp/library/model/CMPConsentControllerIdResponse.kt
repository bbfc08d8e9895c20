/*
 * Gson model for a response whose "data" object carries "passed" and "received" controller id
 * strings, each left null when absent.
 */
package de.renmezo.cmp.library.model

import com.google.gson.annotations.SerializedName

/**
 * Class for CMP Consent response latest controller id
 */
internal class CMPConsentControllerIdResponse {

    @SerializedName("data") var data: ControllerIdContainer? = null

    internal class ControllerIdContainer {
        @SerializedName("passed") var passed: String? = null
        @SerializedName("received") var received: String? = null
    }

}
