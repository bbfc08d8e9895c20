/*
 * Serializable root that holds every mandate entry; because the list is a var, it can be replaced
 * as a whole.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfigMandatorModel(
    var mandateMapping: List<ConfigMandator>
)
