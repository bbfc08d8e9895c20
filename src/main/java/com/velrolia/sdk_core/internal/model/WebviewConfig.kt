/*
 * Carries the WebView hardware acceleration setting. kotlinx.serialization decodes it under the
 * key hardwareAccelerated, since no SerialName is set, and it is parceled as a single int.
 */
package com.velrolia.sdk_core.internal.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * WebView configuration.
 *
 * @property hardwareAccelerated Whether hardware acceleration is enabled for the WebView.
 */
@Serializable
data class WebviewConfig(
    val hardwareAccelerated: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as 1 or 0, and the Creator treats any nonzero int as true.
        parcel.writeInt(if (hardwareAccelerated) 1 else 0)
    }

    class Creator : Parcelable.Creator<WebviewConfig> {
        override fun createFromParcel(parcel: Parcel): WebviewConfig {
            return WebviewConfig(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<WebviewConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebviewConfig> = Creator()
    }
}
