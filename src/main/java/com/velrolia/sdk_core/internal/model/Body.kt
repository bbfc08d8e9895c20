/*
 * Models a payload decoded with kotlinx.serialization that can be passed between Android
 * components as a Parcelable.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless "eventtrackers", link and privacy are present; assets defaults to empty
 * and ext to null.
 */
@Parcelize
@Serializable
data class Body(
    val assets: List<Asset> = listOf(),
    @SerialName(value = "eventtrackers")
    val eventTrackers: List<EventTracker>,
    val ext: Ext? = null,
    val link: LinkX,
    val privacy: String
) : Parcelable
