/*
 * Exposes an animated float state as a no-argument function that reads its current value on every
 * call.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import androidx.compose.runtime.State

internal class CloseButtonProgressProvider(
    private val progressAnimate: State<Float>
) : () -> Float {
    override fun invoke(): Float =
        progressAnimate.value
}
