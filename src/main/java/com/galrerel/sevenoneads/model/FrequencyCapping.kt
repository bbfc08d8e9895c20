/*
 * Serializable holder for an optional interval, which is null when absent from the input.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class FrequencyCapping(
    val interval: Int? = null
)
