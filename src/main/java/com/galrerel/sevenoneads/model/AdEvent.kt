/*
 * Serializable key-value pair; both fields are nullable and default to null when absent.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class AdEvent(
    val key: String? = null,
    val value: String? = null
)
