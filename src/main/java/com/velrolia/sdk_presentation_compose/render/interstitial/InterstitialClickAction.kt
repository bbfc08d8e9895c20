/*
 * Turns a click into an ad-click event, passing along the renderer's clickUrl as it stands when
 * the click happens, not when this object is built.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import com.velrolia.sdk_presentation_compose.AdStateInterface

internal class InterstitialClickAction(
    private val adState: AdStateInterface,
    private val renderer: InterstitialCloseButtonAdRenderer
) : () -> Unit {
    override fun invoke() {
        adState.triggerAdClick(renderer.clickUrl)
    }
}
