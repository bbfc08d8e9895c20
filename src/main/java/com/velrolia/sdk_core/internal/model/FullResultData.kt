/*
 * Pairs a parsed AdResponse with a JSON string, serializable and parcelable, with the response's
 * own fields written first and the string after them.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class FullResultData(val adResponse: AdResponse, val jsonString: String) : Parcelable {
  override fun describeContents() = 0
  override fun writeToParcel(dest: Parcel, flags: Int) {
    adResponse.writeToParcel(dest, flags)
    dest.writeString(jsonString)
  }
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<FullResultData> {
      // The string read starts only where AdResponse.CREATOR stops, so that creator must consume
      // exactly what AdResponse.writeToParcel wrote.
      override fun createFromParcel(source: Parcel) =
        FullResultData(AdResponse.CREATOR.createFromParcel(source), source.readString()!!)
      override fun newArray(size: Int) = arrayOfNulls<FullResultData>(size)
    }
  }
}
