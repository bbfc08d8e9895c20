/*
 * Builds the body of the bottom playlist panel: an arrow icon above a horizontal row of tracks. A
 * LaunchedEffect keyed on the swipe state runs observeSwipeState, which turns the dragging flag
 * and swipe progress into an expanded fraction from 0 to 1. That fraction goes to the caller's
 * publishers and into the icon's alpha and scale state. Touch devices get a LazyRow that can
 * scroll to the selected item when asked. TV gets a TvLazyRow whose tracks receive focus
 * requesters and focused-index state, and both rows share the same test tag, padding and spacing.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.tv.foundation.lazy.list.TvLazyListState
import androidx.tv.foundation.lazy.list.TvLazyRow
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.Dimensions
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.PanelStateEnum
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.SwipeableState
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState

@Composable
internal fun ColumnScope.BottomPlaylistContent(
    swipeAbleState: SwipeableState<PanelStateEnum>,
    draggingPublisher: (Boolean) -> Unit,
    swipeFractionPublisher: (Float) -> Unit,
    dimens: Dimensions,
    isTv: Boolean,
    shouldScrollToSelectedItem: Boolean,
    playlistLazyState: LazyListState,
    scrollItemIndex: Int,
    tvPlaylistLazyState: TvLazyListState,
    controlsState: ControlsState,
    scrollSpaceAdjustment: Float,
    animateTo: (PanelStateEnum) -> Unit,
    controlsPublisher: (ControlsAction) -> Unit,
    trackFocusRequester: FocusRequester,
    previousFocusedTrackIndex: MutableIntState,
    focusedTrackIndex: MutableIntState,
    sliderFocusRequester: FocusRequester,
    focusManager: FocusManager,
) {
    // Starts at zero, so the icon is invisible until observeSwipeState writes the first expanded
    // fraction.
    var iconAlpha by remember { mutableFloatStateOf(0f) }
    // Read by observeSwipeState through getIconScale and written only when the new fraction
    // differs.
    var iconScale by remember { mutableFloatStateOf(1f) }

    // Keyed on the state object, so the collector restarts only when a different SwipeableState is
    // passed in, and recompositions with the same one keep it running.
    LaunchedEffect(swipeAbleState) {
        observeSwipeState(
            swipeAbleState = swipeAbleState,
            draggingPublisher = draggingPublisher,
            swipeFractionPublisher = swipeFractionPublisher,
            getIconScale = { iconScale },
            setIconAlpha = { iconAlpha = it },
            setIconScale = { iconScale = it }
        )
    }

    // The arrow icon is both scaled and faded by the same value
    Icon(
        painter = painterResource(id = R.drawable.ic_arrow_down),
        contentDescription = null,
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .size(dimens.tickIconSize)
            .scale(iconAlpha)
            .alpha(iconAlpha),
        tint = Color.Unspecified
    )
    val modifier = Modifier
        .testTag("playlist")
    // No top padding is given, so it defaults to zero.
    val contentPadding = PaddingValues(
        start = dimens.smallPadding,
        end = dimens.smallPadding,
        bottom = dimens.smallPadding
    )
    if (!(isTv)) {
        // Re-runs only when the flag flips; scrollItemIndex is not a key, so a new index while the
        // flag stays true does not start another scroll.
        LaunchedEffect(shouldScrollToSelectedItem) {
            scrollToSelectedItem(
                shouldScrollToSelectedItem = shouldScrollToSelectedItem,
                playlistLazyState = playlistLazyState,
                scrollItemIndex = scrollItemIndex
            )
        }
        LazyRow(
            contentPadding = contentPadding,
            horizontalArrangement = Arrangement.spacedBy(space = dimens.smallPadding),
            state = playlistLazyState,
            modifier = modifier
        ) {
            bottomPlaylistLazyRowItems(
                controlsState = controlsState,
                scrollSpaceAdjustment = scrollSpaceAdjustment,
                animateTo = animateTo,
                controlsPublisher = controlsPublisher
            )
        }
    } else {
        // Only this branch gets the focus requesters and focused-index state; the touch branch
        // gets scrollSpaceAdjustment instead.
        TvLazyRow(
            contentPadding = contentPadding,
            horizontalArrangement = Arrangement.spacedBy(space = dimens.smallPadding),
            state = tvPlaylistLazyState,
            modifier = modifier
        ) {
            bottomPlaylistTracks(
                controlsState = controlsState,
                trackFocusRequester = trackFocusRequester,
                previousFocusedTrackIndex = previousFocusedTrackIndex,
                focusedTrackIndex = focusedTrackIndex,
                animateTo = animateTo,
                controlsPublisher = controlsPublisher,
                sliderFocusRequester = sliderFocusRequester,
                focusManager = focusManager
            )
        }
    }
}

/**
 * Follows the panel: publishes whether it is dragged and how far it is expanded (0 collapsed, 1
 * expanded), which also scales and fades the arrow in.
 */
internal suspend fun observeSwipeState(
    swipeAbleState: SwipeableState<PanelStateEnum>,
    draggingPublisher: (Boolean) -> Unit,
    swipeFractionPublisher: (Float) -> Unit,
    getIconScale: () -> Float,
    setIconAlpha: (Float) -> Unit,
    setIconScale: (Float) -> Unit,
) {
    // snapshotFlow emits a new pair when either snapshot-backed read changes and skips a pair
    // equal to the previous one.
    snapshotFlow { swipeAbleState.isDragging to swipeAbleState.progress }.collect { (isDragging, progress) ->
        val expandedFraction = when {
            // At rest the fraction is pinned: a settled EXPANDED gives 1, and any other settled
            // state gives 0.
            progress.from == progress.to -> if (progress.from == PanelStateEnum.EXPANDED) 1f else 0f
            // Moving from COLLAPSED toward EXPANDED with fraction 0.3 yields 0.3, while moving
            // from EXPANDED toward COLLAPSED with fraction 0.3 yields 1 - 0.3 = 0.7, so the value
            // measures how far open the panel is.
            progress.to == PanelStateEnum.EXPANDED -> progress.fraction
            else -> 1f - progress.fraction
        }
        // Both publishers are called on each emission, even when only one of the two values
        // changed.
        draggingPublisher(isDragging)
        swipeFractionPublisher(expandedFraction)
        setIconAlpha(expandedFraction)
        if (getIconScale() != expandedFraction) setIconScale(expandedFraction)
    }
}

internal suspend fun scrollToSelectedItem(
    shouldScrollToSelectedItem: Boolean,
    playlistLazyState: LazyListState,
    scrollItemIndex: Int,
) {
    // A false flag makes this a no-op, so an effect relaunched by the flag turning false scrolls
    // nothing.
    if (shouldScrollToSelectedItem) playlistLazyState.animateScrollToItem(scrollItemIndex)
}
