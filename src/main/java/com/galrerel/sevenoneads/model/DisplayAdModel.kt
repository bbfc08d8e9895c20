/*
 * Holds display ad settings decoded with kotlinx.serialization; every property has a default, so
 * fields missing from the input become null.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

/**
 * Only criteoEnabled is mutable; it defaults to false.
 */
@Serializable
data class DisplayAdModel(
    val mapping: List<AdUnitMapping>? = null,
    val target: SomTargeting? = null,
    val frequency: FrequencyMapping? = null,
    val adExclusions: Array<String>? = null,
    val adReload: Long? = null,
    var criteoEnabled: Boolean = false
)
