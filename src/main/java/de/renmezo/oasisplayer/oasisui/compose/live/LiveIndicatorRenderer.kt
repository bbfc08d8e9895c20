/*
 * Holds one ControlsState and serves as the update callback for a LiveIndicatorView, pushing that
 * state into the view each time it is invoked.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.widget.control.LiveIndicatorView

/**
 * Renders ControlsState into LiveIndicatorView.
 */
internal class LiveIndicatorRenderer(
    private val state: ControlsState,
) : (LiveIndicatorView) -> Unit {
    override fun invoke(view: LiveIndicatorView) {
        view.render(state)
    }
}
