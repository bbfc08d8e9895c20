/*
 * Holds a player's config id and flags, with a hand-written Parcelable implementation so it can be
 * stored in a Parcel and rebuilt from one.
 */
package de.renmezo.oasisplayer.player_api

import android.os.Parcel
import android.os.Parcelable

data class PlayerConfiguration(
    val configId: String,
    val isOpenMeasurementTrackingEnabled: Boolean = true,
    val forceBandwidthLimit: Boolean = false,
    var composeConfig: Pair<Boolean, Boolean> = Pair(true, true)
) : Parcelable {
    /**
     * Fields are written in a fixed order that createFromParcel reads back in the same order.
     * Booleans go in as 1 or 0, and composeConfig goes in as a serialized Pair.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(configId)
        parcel.writeInt(if (isOpenMeasurementTrackingEnabled) 1 else 0)
        parcel.writeInt(if (forceBandwidthLimit) 1 else 0)
        parcel.writeSerializable(composeConfig)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<PlayerConfiguration> {
        override fun createFromParcel(parcel: Parcel): PlayerConfiguration {
            return PlayerConfiguration(
                configId = parcel.readString()!!,
                isOpenMeasurementTrackingEnabled = parcel.readInt() != 0,
                forceBandwidthLimit = parcel.readInt() != 0,
                composeConfig = parcel.readSerializable() as Pair<Boolean, Boolean>
            )
        }

        override fun newArray(size: Int): Array<PlayerConfiguration?> {
            return arrayOfNulls(size)
        }

    }
}
