/*
 * Wraps one optional FrequencyCapping for kotlinx serialization.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

/**
 * The null default lets decoding accept input that omits this key.
 */
@Serializable
data class FrequencyMapping(
    val preAndInterstitial: FrequencyCapping? = null
)
