package com.velrolia.sdk_core.internal.entities

/**
 * Ad-request settings on top of the shared base. Null means not set.
 */
class AdRequestGlobalParameters : BaseGlobalParameters() {
    /**
     * DSA (Digital Services Act)
     */
    var dsa: DSA? = null

    /**
     * If enabled, the client will use Server-Side Header Bidding
     */
    var isSHBEnabled: Boolean? = null
}
