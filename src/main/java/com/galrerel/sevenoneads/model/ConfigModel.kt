/*
 * Holds the app's configuration as serializable data; every field is nullable and defaults to
 * null, so missing keys decode without error.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * headerBidding is kept as a raw JsonElement, so its structure is not checked during decoding.
 */
@Serializable
data class ConfigModel(
    val appName: String? = null,
    val platform: String? = null,
    val logLevels: Array<String>? = null,
    val displayAd: DisplayAdModel? = null,
    val videoAd: InStreamConfig? = null,
    val nuggAd: NuggAdConfigModel? = null,
    val headerBidding: JsonElement? = null,
    val customKeyMapping: Array<CustomMapping>? = null
)
