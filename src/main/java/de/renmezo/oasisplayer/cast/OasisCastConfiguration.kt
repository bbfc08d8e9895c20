package de.renmezo.oasisplayer.cast

import androidx.annotation.DrawableRes

/**
 * Configuration for a new cast instance
 */
data class OasisCastConfiguration(
    val receiverId: String,
    @DrawableRes val smallIconDrawableResId: Int,
    val country: Country,
    val androidReceiverCompatible: Boolean = false,
    val expandedActivityName: String? = null
)
