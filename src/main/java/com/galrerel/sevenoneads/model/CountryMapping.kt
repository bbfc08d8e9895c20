/*
 * Serializable value type that pairs a country code string with a configuration URL string.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class CountryMapping(
    val countryCode: String,
    val configUrl: String
)
