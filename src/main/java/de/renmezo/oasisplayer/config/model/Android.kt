/*
 * Holds optional Android settings, separately for mobile and TV devices.
 */
package de.renmezo.oasisplayer.config.model

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either key may be omitted.
 */
@Serializable
public data class Android(
    val mobile: PlatformSettings? = null,
    val tv: PlatformSettings? = null,
)
