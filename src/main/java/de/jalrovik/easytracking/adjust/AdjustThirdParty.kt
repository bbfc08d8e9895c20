package de.jalrovik.easytracking.adjust

/**
 * Defines the `AdjustThirdParty` object with the proper types.
 */
data class AdjustThirdParty(val partner: String, val metrics: List<AdjustThirdPartyMetric>)
