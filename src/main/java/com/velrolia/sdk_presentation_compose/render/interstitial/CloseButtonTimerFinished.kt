/*
 * Handles the end of the close-button timer: it clears the renderer's running flag, then reveals
 * the close button through shared Compose state.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import androidx.compose.runtime.MutableState

internal class CloseButtonTimerFinished(
    private val renderer: InterstitialCloseButtonAdRenderer,
    private val showCloseButton: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        renderer.timerRunning = false
        showCloseButton.value = true
    }
}
