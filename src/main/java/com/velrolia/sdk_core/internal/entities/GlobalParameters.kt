/*
 * Turns the deprecated GlobalParameters into AdRequestGlobalParameters by copying four of its
 * settings onto a fresh instance.
 */
package com.velrolia.sdk_core.internal.entities

@Deprecated(message = "GlobalParameters will be removed")
class GlobalParameters : BaseGlobalParameters()

@Suppress("DEPRECATION")
internal fun GlobalParameters.toAdRequestGlobalParameters(): AdRequestGlobalParameters =
    AdRequestGlobalParameters().also {
        it.userIds = userIds
        it.externalUID = externalUID
        it.gdpr = gdpr
        it.isOptOutEnabled = isOptOutEnabled
    }
