/*
 * Receives remaining-time updates as UInt values and stores each one in a Compose mutable state,
 * so readers of that state recompose.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CloseButtonTimeRemainingListener(
    private val scope: CoroutineScope,
    private val timeRemaining: MutableState<UInt>
) : (UInt) -> Unit {
    override fun invoke(remaining: UInt) {
        // The write runs in a coroutine launched on the given scope, so this call returns before
        // the state changes.
        scope.launch {
            timeRemaining.value = remaining
        }
    }
}
