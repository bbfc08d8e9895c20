/*
 * Carries one optional event URL, null by default, for parceling and kotlinx serialization.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class ImgExt(
    val visible1EventURL: String? = null
) : Parcelable
