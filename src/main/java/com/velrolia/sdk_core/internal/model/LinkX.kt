/*
 * Wraps one required URL string, with no default, for parceling and serialization.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class LinkX(
    val url: String
) : Parcelable
