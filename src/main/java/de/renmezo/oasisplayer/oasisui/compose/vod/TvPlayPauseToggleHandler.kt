package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.runtime.MutableState

import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction

/**
 * On `false`, publishes [TvPlayPauseAction.Toggle] and resets the toggle state to
 * [initialToggleState]; on `true`, publishes [ControlsAction.Hide] if the controls are visible.
 */
internal class TvPlayPauseToggleHandler(
    private val tvPlayPausePublisher: (TvPlayPauseAction) -> Unit,
    private val initialToggleState: Triple<Boolean, Boolean, Boolean>,
    private val isVisible: Boolean,
    private val controlsPublisher: (ControlsAction) -> Unit,
    private val tvPlayPauseToggleStateDelegate: MutableState<Triple<Boolean, Boolean, Boolean>>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // `false` toggles playback and then resets the state, with Toggle published first. `true`
        // leaves the state untouched and only publishes Hide, and does nothing when isVisible was
        // false at construction.
        if (!value) {
            tvPlayPausePublisher(TvPlayPauseAction.Toggle)
            tvPlayPauseToggleStateDelegate.value = initialToggleState
        } else if (isVisible) {
            controlsPublisher(ControlsAction.Hide)
        }
    }
}
