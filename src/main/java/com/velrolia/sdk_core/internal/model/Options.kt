/*
 * Holds ad display options that kotlinx.serialization decodes from snake_case keys and that
 * Android can pass between components as a Parcelable. writeToParcel and Creator.createFromParcel
 * must match field for field: each nullable Boolean or UInt is written as a presence flag int
 * followed by its value, while strings are written directly.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Ad display options.
 *
 * @property usesCustomClose Whether a custom close is used.
 * @property body Content body.
 * @property closeAfter Delay before closing.
 * @property closeButtonAfter Delay before the close button is shown.
 * @property countdownColor Countdown color.
 */
@Serializable
data class Options(
    @SerialName("uses_custom_close") val usesCustomClose: Boolean? = null,
    val body: String? = null,
    @SerialName("closes_after") val closeAfter: UInt? = null,
    @SerialName("close_button_after") val closeButtonAfter: UInt? = null,
    @SerialName("countdown_color") val countdownColor: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A lone 0 flag means null, and a 1 flag is followed by the value, so false is written as
        // 1 then 0.
        if (usesCustomClose == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (usesCustomClose) 1 else 0)
        }
        parcel.writeString(body)
        if (closeAfter == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Values above Int.MAX_VALUE are written as negative ints and toUInt restores them on
            // read; for example, 3000000000u is written as -1294967296.
            parcel.writeInt(closeAfter.toInt())
        }
        if (closeButtonAfter == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(closeButtonAfter.toInt())
        }
        parcel.writeString(countdownColor)
    }

    class Creator : Parcelable.Creator<Options> {
        override fun createFromParcel(parcel: Parcel): Options {
            // Each flag read decides whether a second int is consumed, so the reads must follow
            // the write order exactly.
            return Options(
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt().toUInt(),
                if (parcel.readInt() == 0) null else parcel.readInt().toUInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Options?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Options> = Creator()
    }
}
