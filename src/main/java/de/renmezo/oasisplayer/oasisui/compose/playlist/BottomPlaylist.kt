/*
 * Hosts the playlist in a card inside a sliding-up panel that moves between a collapsed peek
 * position and an expanded position. The panel's container height and the card's height are
 * measured in pixels and fed into an effect. That effect computes the collapsed and expanded
 * offset ratios and the height base, which SlidingUpPanel reads through its panelStateOffset
 * block. When focus enters the panel, it expands and focus is passed on to a track. Previews
 * render the composable with a fixed four-track playlist in portrait, landscape and TV setups.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListState
import androidx.tv.foundation.lazy.list.rememberTvLazyListState
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.PanelStateEnum
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.SlidingUpPanel
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.SwipeableState
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.rememberSwipeableState
import de.renmezo.oasisplayer.oasisui.compose.utils.noRippleClickable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player_api.ContentResource
import timber.log.Timber
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds the panel and wires the shared swipe state, lazy-list states, focus requesters and
 * publisher callbacks into the content. Callers that leave out the focus requesters get ones
 * remembered here, so they persist across recompositions. Publishers default to no-ops.
 */
@Composable
fun BottomPlaylist(
    controlsState: ControlsState,
    swipeAbleState: SwipeableState<PanelStateEnum>,
    controlsPublisher: (ControlsAction) -> Unit = {},
    swipeFractionPublisher: (Float) -> Unit = {},
    draggingPublisher: (Boolean) -> Unit = {},
    playlistLazyState: LazyListState,
    tvPlaylistLazyState: TvLazyListState,
    scrollSpaceAdjustment: Dp = 0.dp,
    shouldScrollToSelectedItem: Boolean = false,
    scrollItemIndex: Int = 0,
    playerViewHeight: Int = 0,
    bottomFocusRequester: FocusRequester = remember { FocusRequester() },
    sliderFocusRequester: FocusRequester = remember { FocusRequester() },
    isTv: Boolean = false,
) {
    // Resolves the dimensions once and shadows the composition local by the same name, so every
    // later use in this function reads the resolved values.
    val LocalDimensions = LocalDimensions.current

    val coroutineScope = rememberCoroutineScope()
    // Wraps the suspending animation in a launch so that click and focus callbacks, which cannot
    // suspend, can move the panel. Each call starts its own coroutine in this composition's scope.
    val animateTo: (PanelStateEnum) -> Unit = { panelStateEnum: PanelStateEnum ->
        coroutineScope.launch {
            swipeAbleState.animateTo(panelStateEnum)
        }
    }

    // Converted to pixels so it shares units with the heights reported by onSizeChanged, which the
    // ratio math divides by.
    val peekHeightPx = with(LocalDensity.current) { LocalDimensions.oasisBottomContainerPeekHeight.toPx() }

    val configuration = LocalConfiguration.current
    // Both heights stay 0 until the first layout pass reports a size; the helpers treat a
    // screenHeight of 0 as not yet measured.
    val screenHeight = remember { mutableFloatStateOf(0f) }
    val cardHeight = remember { mutableFloatStateOf(0f) }
    // Holds the collapsed ratio first and the expanded ratio second, starting at (1, 1) until the
    // effect computes real values.
    val offsetRatio = remember { mutableStateOf(Pair(1f, 1f)) }
    // Stores the isLandscape value seen by the last completed effect run; the effect compares
    // against it to detect a layout switch.
    val wasLastFullscreen = remember { mutableStateOf(false) }
    // TV and fullscreen count as landscape even when the device orientation is portrait.
    val isLandscape = isTv || controlsState.isFullscreen || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // On first composition screenHeight is 0, so this starts as playerViewHeight. The effect then
    // keeps it current.
    val panelScreenHeight = remember { mutableFloatStateOf(calculatePanelScreenHeight(isLandscape, playerViewHeight, screenHeight.floatValue)) }

    // Restarts whenever a measurement, the player height or the layout mode changes, so the ratios
    // follow every new measurement.
    LaunchedEffect(screenHeight.floatValue, cardHeight.floatValue, playerViewHeight, isLandscape) {
        // collapse playlist when a different layout is displayed
        if (isLandscape xor wasLastFullscreen.value) {
            if (swipeAbleState.targetValue == PanelStateEnum.EXPANDED) {
                delay(200L)
                animateTo(PanelStateEnum.COLLAPSED)
            }
        }

        // Example: player 1000 px, peek 100 px, card 600 px in portrait gives (0.9, 0.4).
        offsetRatio.value =
            calculateOffsetRatio(
                isLandscape = isLandscape,
                playerViewHeight = playerViewHeight,
                collapsedSize = peekHeightPx,
                screenHeight = screenHeight.floatValue,
                cardHeight = cardHeight.floatValue,
            )
        panelScreenHeight.floatValue = calculatePanelScreenHeight(isLandscape, playerViewHeight, screenHeight.floatValue)
        // Updated last, so only a run that finishes records the new mode.
        wasLastFullscreen.value = isLandscape
    }

    val focusManager = LocalFocusManager.current
    val trackFocusRequester = remember { FocusRequester() }
    // -1 marks that no track index has been recorded; both values are handed to the content, which
    // owns their updates.
    val previousFocusedTrackIndex = remember { mutableIntStateOf(-1) }
    val focusedTrackIndex = remember { mutableIntStateOf(-1) }
    val requestTrackFocus = remember { mutableStateOf(false) }

    // Keyed on the flag, so each change from false to true triggers one focus attempt. Resetting
    // the flag to false arms it for the next request; the restart caused by that reset finds the
    // flag false and does nothing.
    LaunchedEffect(requestTrackFocus.value) {
        if (requestTrackFocus.value) {
            try {
                // requestFocus can throw when the requester is not yet attached to a focusable
                // node, for example before the track list is composed. The error is only logged.
                trackFocusRequester.requestFocus()
            } catch (ex: Exception) {
                Timber.d("Focus request has resulted in error: $ex")
            }
        }
        requestTrackFocus.value = false
    }

    val modifier =
        Modifier
            .onFocusChanged {
                // hasFocus covers focus landing on a child, so moving into any part of the panel
                // expands it and hands focus on to a track.
                if (it.hasFocus || it.isFocused) {
                    animateTo(PanelStateEnum.EXPANDED)
                    requestTrackFocus.value = true
                }
            }
            .focusRequester(bottomFocusRequester)
            .fillMaxSize()

    SlidingUpPanel(
        modifier =
        modifier.onSizeChanged {
            // Height of the whole panel container; calculateOffsetRatio uses it in place of
            // playerViewHeight in landscape when the player is taller.
            screenHeight.floatValue = it.height.toFloat()
        },
        foregroundContent = {
            Card(
                modifier =
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .clip(
                        RoundedCornerShape(
                            topStart = LocalDimensions.mediumPadding,
                            topEnd = LocalDimensions.mediumPadding,
                            bottomEnd = 0.dp,
                            bottomStart = 0.dp,
                        ),
                    )
                    .background(colorResource(id = R.color.oasisInfoBackgroundColor))
                    .noRippleClickable {
                        // A tap on the card hands the swipe state and the launcher to
                        // bottomPlaylistExpandOrCollapse to move the panel.
                        bottomPlaylistExpandOrCollapse(
                            swipeAbleState,
                            animateTo,
                        )
                    }

                    .onSizeChanged {
                        // Feeds the expanded ratio: the taller the card, the smaller the expanded
                        // ratio, so more of the card is revealed.
                        cardHeight.floatValue = it.height.toFloat()
                    },
            ) {
                // Shares the focus requesters and index states created here, so the focus effect
                // above and the content act on the same track requester.
                BottomPlaylistContent(
                    swipeAbleState = swipeAbleState,
                    draggingPublisher = draggingPublisher,
                    swipeFractionPublisher = swipeFractionPublisher,
                    dimens = LocalDimensions,
                    isTv = isTv,
                    shouldScrollToSelectedItem = shouldScrollToSelectedItem,
                    playlistLazyState = playlistLazyState,
                    scrollItemIndex = scrollItemIndex,
                    tvPlaylistLazyState = tvPlaylistLazyState,
                    controlsState = controlsState,
                    scrollSpaceAdjustment = scrollSpaceAdjustment.value,
                    animateTo = animateTo,
                    controlsPublisher = controlsPublisher,
                    trackFocusRequester = trackFocusRequester,
                    previousFocusedTrackIndex = previousFocusedTrackIndex,
                    focusedTrackIndex = focusedTrackIndex,
                    sliderFocusRequester = sliderFocusRequester,
                    focusManager = focusManager,
                )
            }
        },
        swipeAbleState = swipeAbleState,
        panelStateOffset = {
            collapsedOffsetRatio = offsetRatio.value.first
            expandedOffsetRatio = offsetRatio.value.second
            this.screenHeight = panelScreenHeight.floatValue
        },
    )
}

/**
 * Returns (collapsed, expanded) fractions of the height base. Collapsed is (base − peek) / base,
 * which leaves only the peek strip visible. Expanded is 1 − card / base. Example: landscape,
 * screen 800 px, player 1000 px, peek 100 px, card 600 px gives (700/800, 1 − 600/800) = (0.875,
 * 0.25).
 */
private fun calculateOffsetRatio(
    isLandscape: Boolean,
    playerViewHeight: Int,
    collapsedSize: Float,
    screenHeight: Float,
    cardHeight: Float,
): Pair<Float, Float> {
    return if (isLandscape) {
        // This is the exact negation of the screen-height case in calculatePanelScreenHeight, so
        // the base used for the ratios always equals the panel height set alongside it.
        if ((playerViewHeight <= screenHeight) || (screenHeight <= 0f)) {
            Pair(
                (playerViewHeight - collapsedSize) / playerViewHeight,
                1 - (cardHeight / playerViewHeight),
            )
        } else {
            Pair(
                (screenHeight - collapsedSize) / screenHeight,
                1 - (cardHeight / screenHeight),
            )
        }
    } else {
        Pair(
            (playerViewHeight - collapsedSize) / playerViewHeight,
            1 - (cardHeight / playerViewHeight),
        )
    }
}

/**
 * Uses the measured screen height only in landscape, after it is measured, and when the player is
 * taller than the screen; otherwise uses the player height. Example: landscape, screen 800, player
 * 1000 gives 800; portrait with the same numbers gives 1000.
 */
private fun calculatePanelScreenHeight(
    isLandscape: Boolean,
    playerViewHeight: Int,
    screenHeight: Float,
): Float {
    return if (isLandscape &&
        (screenHeight > 0f) &&
        (playerViewHeight > screenHeight)
    ) {
        screenHeight
    } else {
        playerViewHeight.toFloat()
    }
}

/**
 * Used outside this file to move focus to the slider. Any exception thrown by requestFocus is
 * logged and not propagated.
 */
internal fun requestSliderFocus(sliderFocusRequester: FocusRequester) {
    try {
        sliderFocusRequester.requestFocus()
    } catch (ex: Exception) {
        Timber.d("Focus request has resulted in error: $ex")
    }
}

/**
 * Portrait preview with audio track "4" selected from a four-track playlist and the panel
 * collapsed; the other parameters keep their defaults.
 */
@Preview(
    name = "Bottom Playlist",
    showBackground = true,
)
@Composable
fun BottomPlaylistPreview() {
    OasisTheme {
        BottomPlaylist(
            controlsState =
            ControlsState(underlying = UiStateData(
                audioTrackId = "4",
                playlist = listOf(ContentResource(
                audioTracks =
                listOf(
                    OasisAudioTrack("1", language = "en"),
                    OasisAudioTrack("2", language = "en-US"),
                    OasisAudioTrack("3", language = "en"),
                    OasisAudioTrack("4", language = "de"),
                ),
                subtitles = listOf(),
                )),
                playlistIndex = 0,
                isPlaying = true,
                position = 0.0,
                duration = 0.0,
            )),
            swipeAbleState =
            rememberSwipeableState(
                initialValue = PanelStateEnum.COLLAPSED,
            ),
            playlistLazyState = rememberLazyListState(),
            tvPlaylistLazyState = rememberTvLazyListState(),
        )
    }
}

/**
 * The 640×360 size makes the preview configuration report landscape orientation, so isLandscape is
 * true.
 */
@Preview(
    name = "Bottom Playlist Landscape",
    widthDp = 640,
    heightDp = 360,
    showBackground = true,
)
@Composable
fun BottomPlaylistLandscapePreview() {
    OasisTheme {
        BottomPlaylist(
            controlsState =
            ControlsState(underlying = UiStateData(
                audioTrackId = "4",
                playlist = listOf(ContentResource(
                audioTracks =
                listOf(
                    OasisAudioTrack("1", language = "en"),
                    OasisAudioTrack("2", language = "en-US"),
                    OasisAudioTrack("3", language = "en"),
                    OasisAudioTrack("4", language = "de"),
                ),
                subtitles = listOf(),
                )),
                playlistIndex = 0,
                isPlaying = true,
                position = 0.0,
                duration = 0.0,
            )),
            swipeAbleState =
            rememberSwipeableState(
                initialValue = PanelStateEnum.COLLAPSED,
            ),
            playlistLazyState = rememberLazyListState(),
            tvPlaylistLazyState = rememberTvLazyListState(),
        )
    }
}

/**
 * Same setup as the first preview but with audio track "2" selected and different track languages.
 */
@Preview(
    name = "Bottom Playlist Second Index",
    showBackground = true,
)
@Composable
fun BottomPlaylistSecondIndexPreview() {
    OasisTheme {
        BottomPlaylist(
            controlsState =
            ControlsState(underlying = UiStateData(
                audioTrackId = "2",
                playlist = listOf(ContentResource(
                audioTracks =
                listOf(
                    OasisAudioTrack("1", language = "de"),
                    OasisAudioTrack("2", language = "en-US"),
                    OasisAudioTrack("3", language = "de"),
                    OasisAudioTrack("4", language = "de"),
                ),
                subtitles = listOf(),
                )),
                playlistIndex = 0,
                isPlaying = true,
                position = 0.0,
                duration = 0.0,
            )),
            swipeAbleState =
            rememberSwipeableState(
                initialValue = PanelStateEnum.COLLAPSED,
            ),
            playlistLazyState = rememberLazyListState(),
            tvPlaylistLazyState = rememberTvLazyListState(),
        )
    }
}

/**
 * Passing isTv makes isLandscape true regardless of orientation, so the landscape branch of both
 * helpers applies.
 */
@Preview(
    name = "Bottom Playlist Tv",
    showBackground = true,
)
@Composable
fun BottomPlaylistTvPreview() {
    OasisTheme {
        BottomPlaylist(
            controlsState =
            ControlsState(underlying = UiStateData(
                audioTrackId = "2",
                playlist = listOf(ContentResource(
                audioTracks =
                listOf(
                    OasisAudioTrack("1", language = "de"),
                    OasisAudioTrack("2", language = "en-US"),
                    OasisAudioTrack("3", language = "de"),
                    OasisAudioTrack("4", language = "de"),
                ),
                subtitles = listOf(),
                )),
                playlistIndex = 0,
                isPlaying = true,
                position = 0.0,
                duration = 0.0,
            )),
            swipeAbleState =
            rememberSwipeableState(
                initialValue = PanelStateEnum.COLLAPSED,
            ),
            playlistLazyState = rememberLazyListState(),
            tvPlaylistLazyState = rememberTvLazyListState(),
            isTv = true,
        )
    }
}
