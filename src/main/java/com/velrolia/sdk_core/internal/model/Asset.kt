/*
 * Holds one ad asset with an id, an Img, a LinkX and an integer required value.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Works both with kotlinx.serialization and with Android Parcel transfer.
 */
@Serializable
@Parcelize
data class Asset(
    val id: String,
    val img: Img,
    val link: LinkX,
    val required: Int
) : Parcelable
