package com.velrolia.sdk_core.internal.entities

/** The app's own id of the user, and whether it stays the same across sessions. */
data class ExternalUID(val uid: String, val isStable: Boolean)
