/*
 * Holds optional targeting values for each ad placement as nested string arrays, plus AdEvent
 * entries keyed by name, for kotlinx.serialization.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input that omits any placement or the events map still decodes.
 */
@Serializable
data class SomTargeting(
    val banner: Array<Array<String>>? = null,
    val performanceBanner: Array<Array<String>>? = null,
    val rectangle: Array<Array<String>>? = null,
    val performanceRectangle: Array<Array<String>>? = null,
    val interstitial: Array<Array<String>>? = null,
    val sponsor: Array<Array<String>>? = null,
    val billboard: Array<Array<String>>? = null,
    val tabletBanner: Array<Array<String>>? = null,
    val tabletBillboard: Array<Array<String>>? = null,
    val events: Map<String, AdEvent>? = null
)
