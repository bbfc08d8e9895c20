/*
 * Carries an ErrorCode and an optional cause through a Parcel. writeToParcel writes the code first
 * and the cause second, and createFromParcel reads them back in that same order, so the two
 * methods must change together.
 */
package com.velrolia.sdk_core

import android.os.Parcel
import android.os.Parcelable

class AdException(
    override var adError: ErrorCode = AdError.DEFAULT,
    override var exception: Exception? = null
) : Exception(), Parcelable, AdExceptionInterface {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        adError.writeToParcel(parcel, flags)
        // A null cause is written as is, which matches the nullable cast on read.
        parcel.writeSerializable(exception)
    }

    companion object CREATOR : Parcelable.Creator<AdException> {
        override fun createFromParcel(parcel: Parcel): AdException {
            return AdException(
                ErrorCode.CREATOR.createFromParcel(parcel),
                parcel.readSerializable() as Exception?
            )
        }

        override fun newArray(size: Int): Array<AdException?> {
            return arrayOfNulls(size)
        }
    }
}
