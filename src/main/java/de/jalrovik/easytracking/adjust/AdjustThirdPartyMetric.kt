package de.jalrovik.easytracking.adjust

/**
 * Defines the `AdjustThirdPartyMetric` object with the proper types.
 */
data class AdjustThirdPartyMetric(val key: String, val value: Boolean)
