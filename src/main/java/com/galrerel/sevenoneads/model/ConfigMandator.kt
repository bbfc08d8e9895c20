/*
 * Serializable record that ties one mandate ID and platform to their list of version mappings.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfigMandator(
    val mandateId: String,
    val platform: String,
    val versions: List<VersionMapping>
)
