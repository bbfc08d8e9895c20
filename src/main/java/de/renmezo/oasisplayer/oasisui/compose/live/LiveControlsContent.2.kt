/*
 * Assembles the row content for live playback controls by passing LiveControls a set of content
 * lambdas and callback objects that all draw on the same ControlsState and publishers. The focus
 * handler, live indicator, fullscreen button, TV overlay and visibility toggle share that state.
 * User actions from these parts reach the caller through controlsPublisher, actionBarPublisher or
 * tvPlayPausePublisher. Each time the returned lambda runs inside a RowScope, it builds these
 * helper objects anew from the captured arguments.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.Dimensions
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction

/**
 * Returns a lambda instead of composing directly, so the caller decides where the row is placed.
 * The slider focus requester is passed as the play/pause requester, and it also goes to the TV
 * overlay together with the action bar requester. dirty and dirty1 are only forwarded to
 * LiveControlsTvOverlay.
 */
internal fun LiveControlsContent(
    bottomContainerMargin: Dp,
    actionBarState: ActionBarState,
    actionBarPublisher: (ActionBarAction) -> Unit,
    tvActionBarFocusRequester: FocusRequester,
    sliderFocusRequester: FocusRequester,
    isTv: Boolean,
    dirty1: Int,
    state: ControlsState,
    tvPlayPausePublisher: (TvPlayPauseAction) -> Unit,
    dirty: Int,
    controlsPublisher: (ControlsAction) -> Unit,
    focusedComposableState: MutableState<FocusedComposable>,
    dimens: Dimensions,
    configurationState: OasisControlsView.Configuration,
): @Composable RowScope.() -> Unit = {
    LiveControls(
        bottomContainerMargin = bottomContainerMargin,
        actionBarState = actionBarState,
        actionBarPublisher = actionBarPublisher,
        playPauseFocusRequester = sliderFocusRequester,
        actionBarFocusRequester = tvActionBarFocusRequester,
        onFocusChanged = LiveControlsFocusChanged(
            state,
            controlsPublisher,
            focusedComposableState,
        ),
        isTv = isTv,
        liveIndicatorContent = LiveControlsRowIndicator(state, dimens, isTv),
        fullscreenButtonContent = LiveControlsFullscreenButtonContent(
            isTv,
            configurationState,
            state,
            controlsPublisher,
        ),
        tvOverlay = LiveControlsTvOverlay(
            state,
            actionBarPublisher,
            sliderFocusRequester,
            tvActionBarFocusRequester,
            tvPlayPausePublisher,
            dirty,
            isTv,
            dirty1,
            controlsPublisher,
            focusedComposableState,
        ),
        toggleVisibility = LiveControlsToggleVisibility(state, controlsPublisher),
    )
}
