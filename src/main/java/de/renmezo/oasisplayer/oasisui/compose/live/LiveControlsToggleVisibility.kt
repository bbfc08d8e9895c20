/*
 * Visibility-toggle callback for live controls that publishes ToggleVisibility only while the
 * controls are visible.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState

internal class LiveControlsToggleVisibility(
    private val state: ControlsState,
    private val controlsPublisher: (ControlsAction) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Calls made while the controls are hidden are dropped rather than queued.
        if (state.isVisible) {
            controlsPublisher(ControlsAction.ToggleVisibility)
        }
    }
}
