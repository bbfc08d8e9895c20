/*
 * Turns the live ControlsState into progress and duration values for LiveSeekBar. It also wires
 * the bar's focus, TV selection and hide callbacks to the focus setter and to the controls and TV
 * play/pause publishers.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction

// Seek bar values are in whole seconds; without a timeshift the bar is shown as full.
@Composable
internal fun RowScope.LiveSeekBarSlot(
    state: ControlsState,
    actionBarPublisher: (ActionBarAction) -> Unit,
    sliderFocusRequester: FocusRequester,
    tvActionBarFocusRequester: FocusRequester,
    tvPlayPausePublisher: (TvPlayPauseAction) -> Unit,
    isTv: Boolean,
    controlsPublisher: (ControlsAction) -> Unit,
    setFocusedComposable: (FocusedComposable) -> Unit,
) {
    val remaining: Float
    val total: Float
    if (state.timeshift != null) {
        // The span of the seekable range is divided by 1000 to get seconds, and progress is that
        // span minus the timeshift. For a 120000 span and a 30000 timeshift, remaining is 90 and
        // total is 120, so a larger timeshift moves the thumb further left.
        val range = state.seekableRange.last - state.seekableRange.first
        remaining = ((range - state.timeshift) / 1000).toFloat()
        total = (range / 1000).toFloat()
    } else {
        // Equal progress and duration fill the bar completely.
        remaining = 100f
        total = 100f
    }
    // Keyed on the publisher, so the same toggle lambda survives recompositions until a different
    // publisher is passed.
    val tvToggle = remember(tvPlayPausePublisher) {
        { tvPlayPausePublisher(TvPlayPauseAction.Toggle) }
    }
    // Each focus change records the focused composable and, while the controls are visible, sends
    // Show again.
    LiveSeekBar(
        progressSecsFloat = remaining,
        durationSecsFloat = total,
        actionBarPublisher = actionBarPublisher,
        sliderFocusRequester = sliderFocusRequester,
        tvActionBarFocusRequester = tvActionBarFocusRequester,
        focusUpdater = { composable ->
            setFocusedComposable(composable)
            if (state.isVisible) controlsPublisher(ControlsAction.Show)
        },
        onProgressBarSelectedTv = tvToggle,
        hideControls = {
            if (state.isVisible) {
                // Guarded by isVisible so that hiding never turns hidden controls back on through
                // the toggle.
                controlsPublisher(ControlsAction.ToggleVisibility)
            }
        },
        isTv = isTv,
    )
}
