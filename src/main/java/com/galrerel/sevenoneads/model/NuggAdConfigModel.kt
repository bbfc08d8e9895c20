package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Configuration for the NuggAd targeting.
 *
 * fallbackTarget and mapping are kept as raw JsonElement values.
 */
@Serializable
data class NuggAdConfigModel(
    val networkId: String,
    val appId: String,
    val domain: String,
    val delimiter: String,
    val fallbackTarget: List<JsonElement>,
    val mapping: JsonElement,
    val somqueryBaseUrl: String
)
