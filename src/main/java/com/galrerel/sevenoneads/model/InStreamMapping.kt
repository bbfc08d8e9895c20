/*
 * Serializable in-stream mapping whose optional format and string-to-string category map both
 * default to null.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class InStreamMapping(
    val format: String? = null,
    val category: Map<String, String>? = null
)
