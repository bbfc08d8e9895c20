/*
 * Holds one serializable flag for full behavioural targeting consent, false by default.
 */
package com.galrerel.sevenoneads.controllers

import kotlinx.serialization.Serializable

@Serializable
data class BehaviouralTargetingConsentModel (
    val fullConsent : Boolean = false
)
