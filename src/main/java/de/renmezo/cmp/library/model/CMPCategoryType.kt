/*
 * Maps the JSON category slugs "marketing", "functional" and "essential" to enum constants when
 * Gson reads them.
 */
package de.renmezo.cmp.library.model

import com.google.gson.annotations.SerializedName

/**
 * Enum class for CMP Type
 */
internal enum class CMPCategoryType {
    @SerializedName("marketing")  MARKETING,
    @SerializedName("functional") FUNCTIONAL,
    @SerializedName("essential")  ESSENTIAL,
}
