/*
 * Carries an optional string map of ad data and an optional JSON render config, serialized via
 * kotlinx and parceled by hand. writeToParcel writes a presence flag, then the size and key/value
 * pairs, which Creator reads back in the same order.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Ext(
    val adData: Map<String, String>?,
    val renderConfig: JsonObject? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    // renderConfig is not parceled and comes back as null
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Flag 0 marks a null map and 1 means entries follow, so any layout change must be
        // mirrored in createFromParcel.
        if (adData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(adData.size)

            for ((key, value) in adData) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ext> = Creator()
    }

    class Creator : Parcelable.Creator<Ext> {
        override fun createFromParcel(source: Parcel) = Ext(
            if (source.readInt() == 0) {
                null
            } else {
                val size = source.readInt()
                // For a size of 2, four strings are read as key, value, key, value; LinkedHashMap
                // keeps them in parcel order.
                val map = LinkedHashMap<String?, String?>(size)
                repeat(size) {
                    map[source.readString()] = source.readString()
                }
                @Suppress("UNCHECKED_CAST")
                map as Map<String, String>
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<Ext>(size)
    }
}
