/*
 * Holds a click URL and an optional sort order, read from the JSON keys click_url and sort_order
 * by kotlinx.serialization and also passed as a Parcelable. The parcel holds the URL, then an int
 * flag, then the order only when the flag is 1.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class FileOptions(
  @SerialName("click_url") val clickUrl: String,
  @SerialName("sort_order") val sortOrder: Int? = null,
) : Parcelable {
  override fun describeContents() = 0
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(clickUrl)
    // A presence flag precedes the optional sort order.
    if (sortOrder == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(sortOrder)
    }
  }
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<FileOptions> {
      // Reads must follow the write order: sortOrder 5 is parcelled as the URL, 1, 5, while a 0
      // flag gives null and reads nothing further.
      override fun createFromParcel(source: Parcel) =
        FileOptions(source.readString()!!, if (source.readInt() == 0) null else source.readInt())
      override fun newArray(size: Int) = arrayOfNulls<FileOptions>(size)
    }
  }
}
