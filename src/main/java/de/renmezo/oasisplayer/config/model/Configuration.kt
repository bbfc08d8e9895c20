/*
 * Holds a serializable configuration in which only id and tracking are required, and every other
 * field defaults to null when it is absent.
 */
package de.renmezo.oasisplayer.config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * The JSON keys "source-fetcher" and "omsdkTracking" are mapped onto the two longer property
 * names.
 */
@Serializable
data class Configuration(
    internal val id: String,
    val tracking: Tracking,
    val somQuery: JsonObject? = null,
    @SerialName("source-fetcher") var sourceFetcherConfiguration: Map<String, JsonElement>? = null,
    @SerialName("omsdkTracking") val openMeasurementConfiguration: OpenMeasurementConfiguration? = null,
    val featureToggles: FeatureToggles? = null
)
