package com.velrolia.sdk_core

import com.velrolia.sdk_core.internal.model.AdMetaData

/** One event of the ad of content unit [contentId]. */
data class Event(
    val contentId: String,
    val eventType: EventType,
    val adData: Map<String, String>?,
    val adMetaData: AdMetaData?,
)
