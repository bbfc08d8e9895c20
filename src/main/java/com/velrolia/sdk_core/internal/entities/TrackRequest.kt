package com.velrolia.sdk_core.internal.entities

/** One conversion to track on the landing page [landingPageId] from tracking spot [trackingSpotId]. */
data class TrackRequest(
    val landingPageId: Int,
    val trackingSpotId: Int,
    val orderId: String? = null,
    val itemNumber: String? = null,
    val description: String? = null,
    val quantity: Int? = null,
    val price: Double? = null,
    val total: Double? = null,
)
