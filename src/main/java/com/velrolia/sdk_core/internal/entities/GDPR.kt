package com.velrolia.sdk_core.internal.entities

/** The consent string, and whether the GDPR rules apply (null: let the server decide). */
data class GDPR(val consent: String, val isRulesEnabled: Boolean?)
