/*
 * Describes a file by URL, name and optional FileOptions, parceled as URL, name, a presence flag,
 * then the options' own fields inline.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class FileItem (
    val url: String,
    val name: String,
    val options: FileOptions? = null
) : Parcelable {
    override fun describeContents(): Int  = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(name)

        // The FileOptions fields follow the flag with no size header, so Creator passes the same
        // parcel straight to FileOptions.CREATOR after reading the flag.
        if (options == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            options.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileItem> = Creator()
    }

    class Creator : Parcelable.Creator<FileItem> {
        override fun createFromParcel(source: Parcel): FileItem = FileItem(
            source.readString()!!,
            source.readString()!!,
            if (source.readInt() == 0) null else FileOptions.CREATOR.createFromParcel(source)
        )

        override fun newArray(size: Int): Array<FileItem?> = arrayOfNulls(size)
    }
}
