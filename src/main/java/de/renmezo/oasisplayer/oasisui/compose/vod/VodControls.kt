/*
 * Lays out the video-on-demand control overlay as a full-width ConstraintLayout in which a
 * progress-bar row is pinned to the bottom and every other slot is anchored above it. Callers pass
 * composable slots for the timestamp, progress bar, seek thumbnail and fullscreen button, and this
 * function only positions them. The isTv flag picks between two layouts. The touch layout
 * stretches the timestamp from the left edge to a fullscreen button. The TV layout puts the
 * timestamp at the bar's right end and adds a TvActionBar while the user is not seeking.
 * Action-bar state, publisher, focus requesters, focus updater and hide callback are forwarded to
 * TvActionBar unchanged.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.focusable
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.compose.tv.TvActionBar
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions

/**
 * Both focus requesters default to instances remembered across recompositions. The slider
 * requester is not attached to anything in this function; it is only forwarded to TvActionBar.
 */
@Composable
internal fun VodControls(
    progressBarContent: @Composable RowScope.() -> Unit = {},
    timestampContent: @Composable RowScope.() -> Unit = {},
    seekThumbnailContent: @Composable RowScope.() -> Unit = {},
    fullscreenButtonContent: @Composable BoxScope.() -> Unit = {},
    bottomContainerMargin : Dp = 0.dp,
    actionBarPublisher: (ActionBarAction) -> Unit = {},
    actionBarState: ActionBarState = ActionBarState(),
    tvActionBarFocusRequester: FocusRequester = remember { FocusRequester() },
    sliderFocusRequester: FocusRequester = remember { FocusRequester() },
    focusUpdater: (FocusedComposable) -> Unit = { _ -> },
    hideControls: () -> Unit = { },
    isUserSeeking: Boolean = false,
    isTv: Boolean = false
) {

    val dimensions = LocalDimensions.current
    val vodControlsModifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()

    ConstraintLayout(modifier = vodControlsModifier) {
        // All five references are created in both modes, but fullscreenButton is only constrained
        // on touch and tvActionBar only on TV while not seeking, so some references stay unused.
        val (progressBar, fullscreenButton, timestamp, seekThumbnail, tvActionBar) = createRefs()

        /**
         * Time and Duration Text Container
         */
        if (!isTv) {
            Row(
                modifier = Modifier
                    .padding(
                        start = dimensions.largePadding,
                        bottom = dimensions.tinyPadding
                    )
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .constrainAs(timestamp) {
                        start.linkTo(parent.start)
                        end.linkTo(fullscreenButton.start)
                        bottom.linkTo(progressBar.top)
                        // Filling to constraints sizes the row to the gap between the parent start
                        // and the fullscreen button's start, so wide timestamp content stops at
                        // the button instead of running under it.
                        width = Dimension.fillToConstraints
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                timestampContent()
            }
        } else {
            // The TV timestamp is made non-focusable so D-pad navigation skips it. It is wrapped
            // rather than stretched and hangs off the progress bar's right end.
            Row(
                modifier = Modifier
                    .focusable(false)
                    .padding(
                        end = dimensions.largePadding,
                        bottom = dimensions.tinyPadding
                    )
                    .wrapContentWidth()
                    .wrapContentHeight()
                    .constrainAs(timestamp) {
                        end.linkTo(progressBar.end)
                        bottom.linkTo(progressBar.top)
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                timestampContent()
            }
            // While seeking, the action bar is removed entirely, leaving only the timestamp above
            // the bar. Both share progressBar.top as their bottom edge, one on the left and one on
            // the right.
            if (!isUserSeeking) {
                TvActionBar(modifier = Modifier
                    .wrapContentWidth()
                    .wrapContentHeight()
                    .constrainAs(tvActionBar) {
                        start.linkTo(progressBar.start)
                        bottom.linkTo(progressBar.top)
                    },
                    actionBarState = actionBarState,
                    actionBarPublisher = actionBarPublisher,
                    tvActionBarFocusRequester = tvActionBarFocusRequester,
                    sliderFocusRequester = sliderFocusRequester,
                    focusUpdater = focusUpdater,
                    hideControls = hideControls,
                    shouldRequestInitialFocus = false)
            }
        }

        /**
         * ProgressBar Container
         */
        // need to shrink the space between the slider and the border by
        // using the padding and height of slider in the progress bar center alignment on both
        // sides
        val placementXPadding = (dimensions.largePadding - dimensions.sliderHeight * 1.167f)
        // The horizontal padding is largePadding minus 1.167 slider heights, pulling the slider
        // closer to the edges. For example, largePadding 24.dp and sliderHeight 12.dp give 24 -
        // 14.004 = 9.996.dp on each side. Compose padding rejects negative values, so sliderHeight
        // * 1.167 must stay at or below largePadding.
        Row(
            modifier = Modifier
                .padding(
                    start = placementXPadding,
                    end = placementXPadding,
                    bottom = dimensions.oasisTimelineBottomPadding
                )
                .fillMaxWidth()
                .height(dimensions.largePadding)
                .constrainAs(progressBar) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // Every other child is anchored to progressBar.top, so bottomContainerMargin
                    // lifts the whole control stack, not just the bar.
                    bottom.linkTo(parent.bottom, bottomContainerMargin)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            progressBarContent()
        }

        // Only the touch layout gets a fullscreen button. Its start edge is what the stretched
        // timestamp row ends at.
        if (!isTv) {
            /**
             * Fullscreen Button Container
             */
            Box(
                modifier = Modifier
                    .padding(
                        end = dimensions.mediumPadding,
                        bottom = dimensions.tinyPadding
                    )
                    .constrainAs(fullscreenButton) {
                        end.linkTo(parent.end)
                        bottom.linkTo(progressBar.top)
                        width = Dimension.wrapContent
                    },
                contentAlignment = Alignment.TopStart

            ) {
                fullscreenButtonContent()
            }
        }

        /**
         * SeekThumbnail Container
         */
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .constrainAs(seekThumbnail) {
                    // The container is fixed at the left edge directly above the bar. Any
                    // horizontal offset that follows the seek position has to come from
                    // seekThumbnailContent itself.
                    start.linkTo(parent.start)
                    bottom.linkTo(progressBar.top)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            seekThumbnailContent()
        }
    }
}
/**
 * With every default, the preview shows the touch layout with empty slots, so only the bare
 * containers and their paddings are laid out.
 */
@Preview
@Composable
fun VodControlsPreview() {
    OasisTheme {
        VodControls()
    }
}
