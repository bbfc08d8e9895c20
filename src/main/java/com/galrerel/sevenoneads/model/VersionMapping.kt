/*
 * Serializable pairing of a version string with its list of country mappings.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class VersionMapping(val version: String, val countries: List<CountryMapping>)
