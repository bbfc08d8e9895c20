/*
 * Wraps an optional, mutable Android toggle set that defaults to null.
 */
package de.renmezo.oasisplayer.config.model

import kotlinx.serialization.Serializable

@Serializable
data class FeatureToggles(
        var android: Android? = null
)
