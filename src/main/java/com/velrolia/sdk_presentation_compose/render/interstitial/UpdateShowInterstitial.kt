/*
 * Shows the interstitial only when the renderer's ad state equals AdReadyToDisplay; any other
 * state, errors included, hides it.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import androidx.compose.runtime.MutableState
import com.velrolia.sdk_presentation_compose.AdState

internal suspend fun updateShowInterstitial(
    showInterstitial: MutableState<Boolean>,
    renderer: InterstitialCloseButtonAdRenderer
) {
    showInterstitial.value = renderer.adState.state == AdState.State.AdReadyToDisplay
}
