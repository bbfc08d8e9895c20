/*
 * Makes the three DSA settings Parcelable. The parcel carries each enum constant's name rather
 * than its id, and CREATOR reads the three back in the order they were written.
 */
package com.velrolia.sdk_core.internal.entities

import android.os.Parcel
import android.os.Parcelable

/** Digital Services Act transparency settings of the request, each sent as its id. */
data class DSA(val required: Required, val pubRender: PubRender, val dataToPubs: DataToPubs) : Parcelable {
    enum class Required(val id: String) { NOT_REQUIRED("0"), SUPPORTED("1"), REQUIRED("2"), REQUIRED_ONLINE_PLATFORM("3") }
    enum class PubRender(val id: String) { WILL_NOT_RENDER("0"), MIGHT_RENDER("1"), WILL_RENDER("2") }
    enum class DataToPubs(val id: String) { DO_NOT_SEND("0"), OPTIONAL("1"), SEND("2") }

    override fun describeContents() = 0

    /**
     * The order here must match createFromParcel, which reads required, pubRender and dataToPubs
     * in turn.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(required.name)
        out.writeString(pubRender.name)
        out.writeString(dataToPubs.name)
    }

    companion object CREATOR : Parcelable.Creator<DSA> {
        /**
         * A null entry fails on the !!, and a name that matches no constant makes valueOf throw
         * IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel) = DSA(
            Required.valueOf(parcel.readString()!!),
            PubRender.valueOf(parcel.readString()!!),
            DataToPubs.valueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int): Array<DSA?> = arrayOfNulls(size)
    }
}
