/*
 * Serializable pairing of a page with a string-keyed map of ad unit IDs; both fields are nullable.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class AdUnitMapping(
    val page: String? = null,
    val adUnitId: Map<String, String>? = null
)
