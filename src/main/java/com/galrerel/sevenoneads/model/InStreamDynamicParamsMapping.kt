/*
 * Serializable pair linking an internal key name to its external key name.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class InStreamDynamicParamsMapping(
    val internalKey: String,
    val externalKey: String
)
