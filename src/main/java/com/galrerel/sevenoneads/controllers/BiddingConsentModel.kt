/*
 * Holds one serializable consent flag, false unless the parsed input sets it.
 */
package com.galrerel.sevenoneads.controllers

import kotlinx.serialization.Serializable

@Serializable
data class BiddingConsentModel(
    val fullConsent: Boolean = false
)
