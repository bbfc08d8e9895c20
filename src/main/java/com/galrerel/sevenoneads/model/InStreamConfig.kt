/*
 * Holds serializable in-stream settings, each optional.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

/**
 * Every property has a null default, so kotlinx.serialization accepts input that omits any of
 * these keys.
 */
@Serializable
data class InStreamConfig(
    val mapping: List<InStreamMapping>? = null,
    val url: String? = null,
    val dynamicParams: Array<InStreamDynamicParamsMapping>? = null,
    val staticParams: Map<String, String>? = null,
    val debug: Boolean? = null,
    val podsValue: String? = null
)
