/*
 * Wraps an error description as a Parcelable, written as one string and read back with a non-null
 * check that throws if the parcel holds null there.
 */
package com.velrolia.sdk_core

import android.os.Parcel
import android.os.Parcelable

data class ErrorCode(val description: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
    }

    companion object CREATOR : Parcelable.Creator<ErrorCode> {
        override fun createFromParcel(parcel: Parcel): ErrorCode {
            return ErrorCode(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ErrorCode?> = arrayOfNulls(size)
    }
}
