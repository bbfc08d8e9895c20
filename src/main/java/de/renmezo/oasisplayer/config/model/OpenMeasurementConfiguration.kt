/*
 * Serializable Open Measurement settings; defaults let missing keys decode as enabled with null
 * partner data.
 */
package de.renmezo.oasisplayer.config.model

import kotlinx.serialization.Serializable

@Serializable
public data class OpenMeasurementConfiguration(
    var isEnabled: Boolean = true,
    var partnerName: String? = null,
    var omSdkJsUrl: String? = null,
    val partnerVersion: PartnerVersion? = null
)
