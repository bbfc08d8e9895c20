/*
 * Pairs integer event and method codes with a URL; decoding requires all three fields.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class EventTracker(
    val event: Int,
    val method: Int,
    val url: String
) : Parcelable
