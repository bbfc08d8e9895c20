/*
 * Describes an image by URL plus an optional ImgExt, serializable and parcelable. The parcel holds
 * the URL, then a 0/1 presence flag, then the extension's own fields only when it is present.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.Serializable

@Serializable
data class Img(val url: String, val ext: ImgExt? = null): Parcelable {
  override fun describeContents() = 0
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(url)
    // A presence flag precedes the optional extension.
    if (ext == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      ext.writeToParcel(dest, flags)
    }
  }
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Img> {
      // The parcelize-generated creator for ImgExt reads back the fields that ext.writeToParcel
      // wrote, while a 0 flag gives a null ext and reads nothing more.
      override fun createFromParcel(source: Parcel) =
        Img(source.readString()!!, if (source.readInt() == 0) null else parcelableCreator<ImgExt>().createFromParcel(source))
      override fun newArray(size: Int) = arrayOfNulls<Img>(size)
    }
  }
}
