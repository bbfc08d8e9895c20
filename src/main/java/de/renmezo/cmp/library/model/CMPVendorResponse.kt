/*
 * Gson model for a vendor list nested twice: the top-level "data" object holds its own "data"
 * array.
 */
package de.renmezo.cmp.library.model

import com.google.gson.annotations.SerializedName

/**
 * Class for CMP Vendors response
 */
internal class CMPVendorResponse {

    @SerializedName("data") var vendorsContainer: VendorContainer? = null

    internal class VendorContainer {
        var data: List<CMPVendor>? = null
    }
}
