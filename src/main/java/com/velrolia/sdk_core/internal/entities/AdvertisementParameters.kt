/*
 * Carries all inputs of one ad request and lets it be written to and rebuilt from an Android
 * Parcel. A Parcel stores no field names, so writeToParcel and createFromParcel must handle fields
 * in exactly the same order. Each nullable value is preceded by an int presence flag.
 * targetURLHandler is never written, so a rebuilt instance always gets its default null.
 */
package com.velrolia.sdk_core.internal.entities

import android.os.Parcel
import android.os.Parcelable

import com.velrolia.sdk_core.TargetURLHandlerInterface

data class AdvertisementParameters(
    val contentId: String,
    val adTypes: List<String>,
    val wi: UInt? = null,
    val timeoutAfterSeconds: UInt? = null,
    val profiles: HashMap<String, String> = HashMap(),
    val keywords: List<String> = listOf(),
    val gdprPd: Boolean? = null,

    /**
     * If enabled, the client will use Server-Side Header Bidding
     */
    val serverSideHeaderBidding: Boolean? = null,

    val campaignId: String? = null,

    val bannerId: String? = null,
    val placementType: PlacementType = PlacementType.INLINE,
    val dsa: DSA? = null,
    val targetURLHandler: TargetURLHandlerInterface? = null
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(contentId)
        out.writeStringList(adTypes)

        // A presence flag of 0 means null and 1 means a value follows.
        if (wi == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            // UInt to Int keeps the bit pattern, so large values survive: 3000000000u is written
            // as -1294967296, and toUInt on read restores 3000000000.
            out.writeInt(wi.toInt())
        }

        if (timeoutAfterSeconds == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            out.writeInt(timeoutAfterSeconds.toInt())
        }

        // Writes the entry count first, then key and value pairs; the reader refills a map, so
        // HashMap iteration order does not matter.
        out.writeInt(profiles.size)
        for (profile in profiles)
        {
            out.writeString(profile.key)
            out.writeString(profile.value)
        }
        out.writeStringList(keywords)
        // Three states use up to two ints: null writes 0, false writes 1 then 0, and true writes 1
        // then 1.
        when (gdprPd) {
            null -> out.writeInt(0)
            false -> {
                out.writeInt(1)
                out.writeInt(0)
            }
            true -> {
                out.writeInt(1)
                out.writeInt(1)
            }
        }

        when (serverSideHeaderBidding) {
            null -> out.writeInt(0)
            false -> {
                out.writeInt(1)
                out.writeInt(0)
            }
            true -> {
                out.writeInt(1)
                out.writeInt(1)
            }
        }
        out.writeString(campaignId)
        out.writeString(bannerId)
        // The enum is stored by name, so renaming a PlacementType constant breaks reading parcels
        // written with the old name.
        out.writeString(placementType.name)

        if (dsa == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            // DSA writes its own fields right after the flag, and DSA.CREATOR reads them back in
            // the same position.
            dsa.writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<AdvertisementParameters> {
        override fun createFromParcel(parcel: Parcel): AdvertisementParameters {
            // Must stay in step with writeToParcel's order; reading one field out of order shifts
            // every later read.
            val contentId = parcel.readString();
            val adTypes = parcel.createStringArrayList()

            val wi = if (parcel.readInt() == 0) {
                null
            }
            else {
                // Reads the value only when the flag is non-zero, mirroring the write side.
                parcel.readInt().toUInt()
            }

            val timeoutSeconds = if (parcel.readInt() == 0) {
                null
            }
            else {
                parcel.readInt().toUInt()
            }

            val profileSize = parcel.readInt()
            // The written count sizes the map up front.
            val profiles = HashMap<String, String>(profileSize)
            for (i in 0 until profileSize)
            {
                val key = parcel.readString()!!
                val value = parcel.readString()!!
                profiles[key] = value
            }
            val keywords = parcel.createStringArrayList()
            val gdprPd = when (parcel.readInt()) {
                0 -> null
                else -> when (parcel.readInt()) {
                    0 -> false
                    else -> true
                }
            }

            val serverSideHeaderBidding = when (parcel.readInt()) {
                0 -> null
                else -> when (parcel.readInt()) {
                    0 -> false
                    else -> true
                }
            }

            val campaignId = parcel.readString()
            val bannerId = parcel.readString()
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            val placementType = PlacementType.valueOf(parcel.readString()!!)

            val dsa = if (parcel.readInt() == 0) {
                null
            }
            else {
                DSA.CREATOR.createFromParcel(parcel)
            }

            // targetURLHandler is left out and takes its default null.
            return AdvertisementParameters(
                contentId!!,
                adTypes!!,
                wi,
                timeoutSeconds,
                profiles,
                keywords!!,
                gdprPd,
                serverSideHeaderBidding,
                campaignId,
                bannerId,
                placementType,
                dsa
            )
        }

        /**
         * Required by Parcelable.Creator; the new array holds only nulls.
         */
        override fun newArray(size: Int): Array<AdvertisementParameters?> {
            return arrayOfNulls(size)
        }
    }
}
