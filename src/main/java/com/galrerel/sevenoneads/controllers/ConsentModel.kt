/*
 * Holds a consent state that kotlinx.serialization can encode and decode, grouping targeting,
 * bidding and tracking sub-models with string-keyed purpose consent and legitimate-interest flags.
 */
package com.galrerel.sevenoneads.controllers

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills absent fields: hasSomVendorId becomes true,
 * while fullConsent becomes false.
 */
@Serializable
data class ConsentModel(
    val consentType: String? = null,
    val behaviouralTargeting: BehaviouralTargetingConsentModel = BehaviouralTargetingConsentModel(),
    val bidding: BiddingConsentModel = BiddingConsentModel(),
    val tracking: TrackingConsentModel = TrackingConsentModel(),
    val hasSomVendorId: Boolean = true,
    val purposeConsents: Map<String, Boolean> = emptyMap(),
    val purposeLegitimateInterests: Map<String, Boolean> = emptyMap(),
    val fullConsent: Boolean = false
)
