/*
 * Serializable pair of two strings, a key and its value, with data class equality.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomMapping(
    val key: String,
    val value: String
)
