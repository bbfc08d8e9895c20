/*
 * Draws the live-stream player controls and handles tap, remote-key and focus behaviour around
 * them. A full-size Box underneath catches taps and key presses and publishes show, hide, toggle
 * and close actions. The caller's state decides between two overlays: a disclaimer row while the
 * controls are hidden, and ControlsUi with top, middle and bottom rows while they are shown. Three
 * remembered FocusRequesters move focus: the Box takes it when the controls hide, and the slider
 * or TV action bar take it when they show. The bottom row reports which of those two last gained
 * focus, and that choice is restored on the next show. The preview functions render sample states
 * on automotive and TV frames.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import android.view.KeyEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.ControlsUi
import de.renmezo.oasisplayer.oasisui.compose.Dimensions
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.compose.utils.noRippleClickable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import timber.log.Timber
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState

/**
 * Holds no playback state of its own: each change goes out through the publisher lambdas, and the
 * caller feeds the result back as a new state, which recomposes this function. The values kept
 * across recompositions are the last seen playing/paused pair, the three focus requesters and the
 * focus bookkeeping flags.
 */
@Composable
internal fun LiveControlsUi(
    state: ControlsState,
    modifier: Modifier = Modifier,
    configuration: OasisControlsView.Configuration = OasisControlsView.Configuration(),
    playPauseState: PlayPauseState = PlayPauseState.ShowLoading,
    tvPlayPauseState: TvPlayPauseState = TvPlayPauseState.ShowLoading,
    playPausePublisher: (PlayPauseAction) -> Unit = {},
    tvPlayPausePublisher: (TvPlayPauseAction) -> Unit = {},
    controlsPublisher: (ControlsAction) -> Unit = {},
    actionBarContent: @Composable RowScope.() -> Unit = {},
    disclaimerContent: @Composable RowScope.() -> Unit = {},
    bottomContainerMargin: Dp = 0.dp,
    actionBarState: ActionBarState = ActionBarState(),
    actionBarPublisher: (ActionBarAction) -> Unit = {},
    isTv: Boolean
) {
    val dimensions = LocalDimensions.current
    // Remembers the (isPlaying, isPaused) pair as it was when the last switch was seen. The check
    // below runs during composition, so it is evaluated on every recomposition, not only when
    // these flags change.
    var playingState by remember { mutableStateOf(Pair(state.isPlaying, state.isPaused)) }
    // Playback switched between playing and paused: keep visible controls shown
    if ((playingState.second && state.isPlaying) || (playingState.first && state.isPaused)) {
        // Hidden controls stay hidden; Show is only republished while they are already visible.
        if (state.isVisible) {
            controlsPublisher(ControlsAction.Show)
        }
        // The pair is refreshed only when a switch is detected. A pass through a state where both
        // flags are false keeps the older pair, so (true, false) → (false, false) → (false, true)
        // still counts as a switch on the last step.
        playingState = Pair(state.isPlaying, state.isPaused)
    }

    // remember keeps the same requester instances across recompositions, so the effects, the Box
    // modifier and the bottom row all target the same focus nodes.
    val parentFocusRequesters = remember { FocusRequester.createRefs() }
    val (parentFocusRequester, tvActionBarFocusRequester, sliderFocusRequester) = parentFocusRequesters
    // Starts at Slider and is not reassigned here; only the first-focus effect below reads it.
    var focusedComposable by remember { mutableStateOf(FocusedComposable.Slider) }
    // Null until the bottom row reports a focused child through the setter passed to
    // liveBottomControlsContent; after that it records which child to refocus when the controls
    // reappear.
    var focusedComposableState by remember { mutableStateOf<FocusedComposable?>(null) }
    // Starts true off TV, so the first-focus effect does nothing there; on TV it starts false, so
    // that effect gives focus to a control the first time the controls are visible.
    var controlsFocusRequested by remember { mutableStateOf(!isTv) }

    // Keyed on visibility, so it runs on first composition and on every show or hide.
    LaunchedEffect(state.isVisible) {
        try {
            if (!state.isVisible) {
                // With the controls hidden, focus goes to the Box so that its onKeyEvent handler
                // receives remote keys.
                parentFocusRequester.requestFocus()
            } else {
                // While nothing has been reported yet (null), no request is made here; the first
                // show on TV is covered by the effect below.
                when (focusedComposableState) {
                    FocusedComposable.Slider -> sliderFocusRequester.requestFocus()
                    FocusedComposable.TvActionBar -> tvActionBarFocusRequester.requestFocus()
                    else -> {}
                }
            }
        } catch (e: Exception) {
            // requestFocus throws when its requester is not attached to a focus target yet, for
            // example while the overlay is still entering; the error is only logged and focus
            // stays where it was.
            Timber.d("Focus request has resulted in error: $e")
        }
    }

    // The flag is set only after a successful request, and only this block changes it. If the
    // controls are hidden at that point, or the request throws, the flag stays false and the
    // effect runs again when the controls' visibility changes.
    LaunchedEffect(controlsFocusRequested, state.isVisible) {
        if (!controlsFocusRequested) {
            if (state.isVisible) {
                try {
                    when (focusedComposable) {
                        // On the first TV show this moves focus to the slider, because
                        // focusedComposable is still Slider.
                        FocusedComposable.Slider -> sliderFocusRequester.requestFocus()
                        FocusedComposable.TvActionBar -> tvActionBarFocusRequester.requestFocus()
                        else -> {}
                    }
                    controlsFocusRequested = true
                } catch (e: Exception) {
                    Timber.d("Focus request has resulted in error: $e")
                }
            }
        }
    }

    // A full-size layer that takes taps and key presses. Tapping flips visibility by sending Hide
    // or Show, depending on the visibility at the time of the tap.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .noRippleClickable {
                controlsPublisher(
                    if (state.isVisible) ControlsAction.Hide else ControlsAction.Show
                )
            }
            .onKeyEvent {
                // Only ACTION_DOWN is handled; key-up events fall through to the final false and
                // are not consumed.
                val nativeEvent = it.nativeKeyEvent

                when {
                    nativeEvent.action == KeyEvent.ACTION_DOWN -> {
                        // While hidden and no ad is playing, any key except Back makes the
                        // controls visible. The key still goes on to the when below, so a centre
                        // press both shows the controls and sends a play/pause toggle.
                        if (!state.isVisible && !state.isAd) {
                            if (it.key != Key.Back) {
                                controlsPublisher(ControlsAction.ToggleVisibility)
                            }
                        }

                        when (it.key) {
                            // Centre and Enter are always consumed, even during an ad when no
                            // toggle is sent.
                            Key.DirectionCenter, Key.Enter -> {
                                if (!state.isAd) {
                                    tvPlayPausePublisher(TvPlayPauseAction.Toggle)
                                }
                                return@onKeyEvent true
                            }
                            // Back is consumed only while the controls are hidden, where it closes
                            // the action bar. While they are visible it reaches the final false
                            // and is left for other handlers.
                            Key.Back -> {
                                if (!state.isVisible) {
                                    actionBarPublisher(ActionBarAction.Close)
                                    return@onKeyEvent true
                                }
                            }
                        }
                    }
                }
                // Direction keys and any other unhandled keys are not consumed, so the event keeps
                // propagating.
                return@onKeyEvent false
            }
            .focusRequester(parentFocusRequester)
            .focusTarget()
    )

    // Uses the opposite visibility condition to the controls overlay below, so the disclaimer and
    // the controls fade into each other.
    AnimatedVisibility(
        visible = !state.isVisible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            content = disclaimerContent
        )
    }

    AnimatedVisibility(
        visible = state.isVisible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The row builders are called again on every recomposition, so each row captures the
        // current state and publishers. The setter lambda passed to the bottom row is the only
        // writer of focusedComposableState.
        ControlsUi(
            modifier = modifier
                .focusable(enabled = false)
                .testTag("controls"),
            mobileTopControlsContent = actionBarContent,
            tvTopControlsContent = liveTvTopControlsContent(state),
            middleControlsContent = liveMiddleControlsContent(
                isTv, bottomContainerMargin, state, playPauseState, playPausePublisher,
                controlsPublisher, tvPlayPauseState
            ),
            controlsContent = liveBottomControlsContent(
                bottomContainerMargin, actionBarState, actionBarPublisher, tvActionBarFocusRequester,
                sliderFocusRequester, isTv, state, tvPlayPausePublisher, controlsPublisher, focusedComposableState,
                { focusedComposableState = it }, dimensions, configuration
            ),
            isTv = isTv
        )
    }
}

@Preview(
    device = Devices.AUTOMOTIVE_1024p,
    apiLevel = 33,
    widthDp = 720,
    heightDp = 360
)
@Composable
fun LiveControlsUiPreview() {
    OasisTheme {
        Box(
            modifier = Modifier.background(color = Color.Gray)
        ) {
            LiveControlsUi(
                state = ControlsState(underlying = UiStateData(isSeeking = true)),
                isTv = false,
                configuration = OasisControlsView.Configuration(),
            )
        }
    }
}

@Preview(
    device = Devices.AUTOMOTIVE_1024p,
    apiLevel = 33,
    widthDp = 720,
    heightDp = 360
)
@Composable
fun LiveControlsUiBackToLivePreview() {
    // A livestream behind the live edge, not seeking, in the small mobile frame.
    OasisTheme {
        Box(
            modifier = Modifier.background(color = Color.Gray)
        ) {
            LiveControlsUi(
                state = ControlsState(underlying = UiStateData(isLivestream = true, isLiveEdge = false, isSeeking = false)),
                isTv = false,
                configuration = OasisControlsView.Configuration(),
            )
        }
    }
}


@Preview(
    device = Devices.AUTOMOTIVE_1024p,
    apiLevel = 33,
    widthDp = 720,
    heightDp = 360
)
@Composable
fun LiveControlsUiHideFullscreenButtonPreview() {
    // Fullscreen state with a configuration that sets hideFullscreenButton.
    OasisTheme {
        Box(
            modifier = Modifier.background(color = Color.Gray)
        ) {
            LiveControlsUi(
                state = ControlsState(underlying = UiStateData(isFullscreen = true)),
                isTv = false,
                configuration = OasisControlsView.Configuration(hideFullscreenButton = true),
            )
        }
    }
}

@Preview(
    device = Devices.AUTOMOTIVE_1024p,
    apiLevel = 33,
    widthDp = 720,
    heightDp = 360
)
@Composable
fun LiveControlsUiFullscreenPreview() {
    // Fullscreen state with the default configuration, drawn on a black background.
    OasisTheme {
        Box(
            modifier = Modifier.background(color = Color.Black)
        ) {
            LiveControlsUi(
                state = ControlsState(underlying = UiStateData(isFullscreen = true)),
                isTv = false,
            )
        }
    }
}

@Preview(
    device = Devices.AUTOMOTIVE_1024p,
    apiLevel = 33,
    widthDp = 1024,
    heightDp = 640
)
@Composable
fun LiveControlsUiLandscapePreview() {
    OasisTheme {
        Box(
            modifier = Modifier.background(color = Color.Gray)
        ) {
            LiveControlsUi(
                state = ControlsState(underlying = UiStateData(isSeeking = true)),
                isTv = false,
                configuration = OasisControlsView.Configuration(),
            )
        }
    }
}

@Preview(
    device = Devices.AUTOMOTIVE_1024p,
    apiLevel = 33,
    widthDp = 1024,
    heightDp = 640
)
@Composable
fun LiveControlsUiBackToLiveLandscapePreview() {
    OasisTheme {
        Box(
            modifier = Modifier.background(color = Color.Gray)
        ) {
            LiveControlsUi(
                state = ControlsState(underlying = UiStateData(isLivestream = true, isLiveEdge = false, isSeeking = false)),
                isTv = false,
                configuration = OasisControlsView.Configuration(),
            )
        }
    }
}

@Preview(
    device = Devices.TV_720p,
)
@Composable
fun LiveControlsUiTvPreview() {
    OasisTheme {
        Box(
            modifier = Modifier.background(color = Color.Gray)
        ) {
            LiveControlsUi(
                state = ControlsState(),
                isTv = true,
            )
        }
    }
}

@Preview(
    device = Devices.TV_720p,
)
@Composable
fun LiveControlsUiBackToLiveTvPreview() {
    OasisTheme {
        Box(
            modifier = Modifier.background(color = Color.Gray)
        ) {
            LiveControlsUi(
                state = ControlsState(underlying = UiStateData(isLivestream = true, isLiveEdge = false)),
                isTv = true,
            )
        }
    }
}

/** The TV top row: what is playing. */
private fun liveTvTopControlsContent(state: ControlsState): @Composable RowScope.() -> Unit = { NowPlayingTvContent(state) }

/** The middle row: play/pause, back to live and the info text, or the TV play/pause button. */
private fun liveMiddleControlsContent(
    isTv: Boolean,
    bottomContainerMargin: Dp,
    state: ControlsState,
    playPauseState: PlayPauseState,
    playPausePublisher: (PlayPauseAction) -> Unit,
    controlsPublisher: (ControlsAction) -> Unit,
    tvPlayPauseState: TvPlayPauseState,
): @Composable RowScope.() -> Unit = {
    LiveControlsContent(
        isTv, bottomContainerMargin.value, state, playPauseState, playPausePublisher, controlsPublisher, tvPlayPauseState
    )
}

/** The bottom row: the live seek bar, the live indicator, the fullscreen button and the TV action bar. */
private fun liveBottomControlsContent(
    bottomContainerMargin: Dp,
    actionBarState: ActionBarState,
    actionBarPublisher: (ActionBarAction) -> Unit,
    tvActionBarFocusRequester: FocusRequester,
    sliderFocusRequester: FocusRequester,
    isTv: Boolean,
    state: ControlsState,
    tvPlayPausePublisher: (TvPlayPauseAction) -> Unit,
    controlsPublisher: (ControlsAction) -> Unit,
    @Suppress("UNUSED_PARAMETER") focusedComposableState: FocusedComposable?,
    setFocusedComposable: (FocusedComposable) -> Unit,
    dimensions: Dimensions,
    configuration: OasisControlsView.Configuration,
): @Composable RowScope.() -> Unit = {
    LiveControls(
        progressBarContent = {
            LiveSeekBarSlot(
                state, actionBarPublisher, sliderFocusRequester, tvActionBarFocusRequester, tvPlayPausePublisher, isTv,
                controlsPublisher, setFocusedComposable
            )
        },
        timestampContent = LiveControlsRowIndicator(state, dimensions, isTv),
        fullscreenButtonContent = LiveControlsFullscreenButtonContent(isTv, configuration, state, controlsPublisher),
        bottomContainerMargin = bottomContainerMargin,
        actionBarState = actionBarState,
        actionBarPublisher = actionBarPublisher,
        tvActionBarFocusRequester = tvActionBarFocusRequester,
        sliderFocusRequester = sliderFocusRequester,
        focusUpdater = setFocusedComposable,
        hideControls = { if (state.isVisible) controlsPublisher(ControlsAction.ToggleVisibility) },
        isTv = isTv,
    )
}
