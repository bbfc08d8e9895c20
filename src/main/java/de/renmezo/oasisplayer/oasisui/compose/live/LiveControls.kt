/*
 * Lays out the bottom overlay of the live playback controls in a ConstraintLayout: a full-width
 * progress bar row pinned to the bottom, with a timestamp row and either a fullscreen button
 * (mobile) or the TV action bar placed above it. Callers fill the progress bar, timestamp and
 * fullscreen slots, while the TV branch hands the action-bar state, the publisher, both focus
 * requesters, the focus updater and the hide callback on to TvActionBar. The isTv flag decides
 * which edge the timestamp hugs and which widget sits above the bar.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.compose.tv.TvActionBar
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions

/**
 * Every parameter has a default, so a bare LiveControls() renders empty slots; the default focus
 * requesters are remembered, so they stay stable across recompositions, but a caller that wants to
 * move focus must pass its own.
 */
@Composable
fun LiveControls(
    progressBarContent: @Composable RowScope.() -> Unit = {},
    timestampContent: @Composable RowScope.() -> Unit = {},
    fullscreenButtonContent: @Composable BoxScope.() -> Unit = {},
    bottomContainerMargin: Dp = 0.dp,
    actionBarState: ActionBarState = ActionBarState(),
    actionBarPublisher: (ActionBarAction) -> Unit = {},
    tvActionBarFocusRequester: FocusRequester = remember { FocusRequester() },
    sliderFocusRequester: FocusRequester = remember { FocusRequester() },
    focusUpdater: (FocusedComposable) -> Unit = {},
    hideControls: () -> Unit = {},
    isTv: Boolean = false
) {
    val dimensions = LocalDimensions.current

    ConstraintLayout(
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // All four refs are created, but each branch uses only one of fullscreenButton and
        // actionBar.
        val (progressBar, fullscreenButton, timestamp, actionBar) = createRefs()

        // The padding mirrors the constraint side: only the edge facing the screen border gets
        // largePadding, and tinyPadding leaves a gap above the progress bar.
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .padding(
                    start = if (!isTv) dimensions.largePadding else 0.dp,
                    end = if (isTv) dimensions.largePadding else 0.dp,
                    bottom = dimensions.tinyPadding
                )
                .constrainAs(timestamp) {
                    // Timestamp sits left on mobile and right on TV, just above the progress bar
                    if (!isTv) {
                        start.linkTo(parent.start)
                    } else {
                        end.linkTo(parent.end)
                    }
                    bottom.linkTo(progressBar.top)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) { timestampContent() }

        // The inset is largePadding less 1.167 slider heights, so the track starts closer to the
        // edge than the timestamp; e.g. largePadding 24.dp and sliderHeight 6.dp give 24 − 7.002 ≈
        // 17 dp per side.
        val progressBarHorizontalPadding = dimensions.largePadding - dimensions.sliderHeight * 1.167f
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = progressBarHorizontalPadding,
                    end = progressBarHorizontalPadding,
                    bottom = dimensionResource(id = R.dimen.oasisTimelineMarginBottom)
                )
                .height(dimensions.largePadding)
                .constrainAs(progressBar) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // Because the timestamp, button and action bar all anchor to progressBar.top,
                    // bottomContainerMargin lifts the whole stack, not just the bar.
                    bottom.linkTo(parent.bottom, bottomContainerMargin)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            progressBarContent()
        }

        if (!isTv) {
            Box(
                modifier = Modifier
                    .padding(end = dimensions.mediumPadding, bottom = dimensions.tinyPadding)
                    .constrainAs(fullscreenButton) {
                        end.linkTo(parent.end)
                        bottom.linkTo(progressBar.top)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                fullscreenButtonContent()
            }
        } else {
            // The action bar's start links to the progress bar's start, which already includes the
            // bar's horizontal padding inset, so the two line up on TV.
            TvActionBar(
                Modifier.constrainAs(actionBar) {
                    start.linkTo(progressBar.start)
                    bottom.linkTo(progressBar.top)
                },
                actionBarState,
                actionBarPublisher,
                tvActionBarFocusRequester,
                sliderFocusRequester,
                focusUpdater,
                hideControls,
                false
            )
        }
    }
}

@Preview
@Composable
fun LiveControlsPreview() {
    OasisTheme {
        LiveControls()
    }
}

/**
 * Renders the TV branch with a default ActionBarState and no-op callbacks.
 */
@Preview
@Composable
fun LiveControlsTvPreview() {
    OasisTheme {
        LiveControls(isTv = true)
    }
}
