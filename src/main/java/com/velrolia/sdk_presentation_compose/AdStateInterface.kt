/*
 * Contract for the ad-facing side of AdState: read and set its state, amend render data, fetch
 * images and report clicks or custom events.
 */
package com.velrolia.sdk_presentation_compose

import android.graphics.Bitmap

interface AdStateInterface {
    var state: AdState.State
    fun updateAdData(
        renderMetaData: Map<String, Any>? = null,
        adData: Map<String, String>? = null
    )

    suspend fun downloadImage(url: String): Result<Bitmap>

    var jsonString: String

    fun triggerAdClick(url: String?)
    fun triggerCustomEvent(name: String, info: String)
}
