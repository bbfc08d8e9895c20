/*
 * Publishes ToggleVisibility only when the isVisible flag captured at construction is true;
 * otherwise invoking it does nothing.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import de.renmezo.oasisplayer.oasisui.controls.ControlsAction

internal class VodControlsToggleCallback(
    private val isVisible: Boolean,
    private val controlsPublisher: (ControlsAction) -> Unit
) : () -> Unit {

    override fun invoke() {
        if (isVisible) {
            controlsPublisher(ControlsAction.ToggleVisibility)
        }
    }
}
