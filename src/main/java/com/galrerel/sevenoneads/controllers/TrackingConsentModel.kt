/*
 * Serializable consent record; fullConsent defaults to false when absent.
 */
package com.galrerel.sevenoneads.controllers

import kotlinx.serialization.Serializable

@Serializable
data class TrackingConsentModel(val fullConsent: Boolean = false)
