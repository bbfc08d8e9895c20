package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.runtime.MutableFloatState

/**
 * Writes a Compose state, so every accepted value recomposes whatever reads controlsAlpha.
 */
class ControlsAlphaHandler(private val view: OasisControlsView, private val controlsAlpha: MutableFloatState) : (Float) -> Unit {
    override fun invoke(f: Float) {
        // The controls alpha is left unchanged on TV devices
        if (!view.isTv) {
            controlsAlpha.floatValue = f
        }
    }
}
