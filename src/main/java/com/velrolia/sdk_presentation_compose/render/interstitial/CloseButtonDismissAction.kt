/*
 * Wraps a dismiss callback in a plain function object that forwards every call to it.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

internal class CloseButtonDismissAction(
    private val onDismissRequest: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDismissRequest()
    }
}
