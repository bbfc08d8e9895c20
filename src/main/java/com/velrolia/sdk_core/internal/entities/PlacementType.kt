package com.velrolia.sdk_core.internal.entities

/** Where the ad is placed; [value] is the placement type the response must name. */
enum class PlacementType(val value: String) {
    INLINE("inline")
}
