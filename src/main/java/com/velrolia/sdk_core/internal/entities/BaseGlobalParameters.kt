package com.velrolia.sdk_core.internal.entities

/**
 * Common settings inherited by AdRequestGlobalParameters. Every field starts null, meaning not
 * set.
 */
open class BaseGlobalParameters {
    /**
     * The list of user ids
     */
    var userIds: List<UserId>? = null

    /**
     * External UID
     */
    var externalUID: ExternalUID? = null

    /**
     * GDPR
     */
    var gdpr: GDPR? = null

    /**
     * User opt-out.
     */
    var isOptOutEnabled: Boolean? = null
}
