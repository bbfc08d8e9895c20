/*
 * Draws a rounded panel of recommended teasers with a countdown label and a close button. It is
 * driven entirely by a RecommendationState snapshot and reports user intent only through the
 * publisher callback as RecommendationAction values. The horizontal list's scroll state is watched
 * so that scrolling cancels the countdown. Back presses and the close button both publish Close,
 * and tapping a teaser publishes Play for that recommendation. Four previews render the panel with
 * a countdown, in fullscreen, without a countdown and with an empty list.
 */
package de.renmezo.oasisplayer.oasisui.compose.recommendations

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.utils.visible
import de.renmezo.oasisplayer.oasisui.compose.vod.TeaserElement
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationAction
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.oasisui.teaser.Teaser

/**
 * Holds no state of its own beyond the list scroll position, so every change must arrive as a new
 * recommendationState. The publisher defaults to a no-op, which lets previews render without
 * wiring actions.
 */
@Composable
fun RecommendationsUi(
    recommendationState: RecommendationState,
    scrollSpaceAdjustment: Dp = 0.dp,
    isFullscreen: Boolean = false,
    publisher: (RecommendationAction) -> Unit = {},
) {
    val dimensions = LocalDimensions.current
    val state = rememberLazyListState()
    // The effect is keyed on isScrollInProgress, so it restarts each time scrolling starts or
    // stops. Only the start publishes CancelCountdown, which means one scroll gesture cancels once
    // rather than on every frame.
    LaunchedEffect(state.isScrollInProgress) {
        if (state.isScrollInProgress)
            publisher(RecommendationAction.CancelCountdown)
    }
    // Back is intercepted only while the panel is visible and has items. In the empty-list
    // preview, for example, back falls through to other handlers instead of publishing Close.
    BackHandler(enabled = recommendationState.isVisible && recommendationState.recommendations.isNotEmpty()) { publisher(RecommendationAction.Close) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(dimensions.recommendationListCornerSize))
            .background(colorResource(R.color.recommendationsBackgroundColor)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The seconds shown come from integer division of the remaining milliseconds. For
            // example, 5000 gives 5 and 4999 gives 4, so the label rounds down. When the countdown
            // is inactive, 0 is passed so the format argument is still supplied while the text is
            // hidden.
            val showCountdown = recommendationState.countdownActive
            Text(
                modifier = Modifier
                    .padding(dimensions.mediumPadding)
                    .visible(showCountdown)
                    .testTag("recommendationTimerText"),
                text = stringResource(
                    R.string.recommendation_timer_compose,
                    if (showCountdown)
                        (recommendationState.countdownMsLeft / 1000)
                    else
                        0L
                ),
                color = colorResource(R.color.oasisInfoTextColor),
                fontSize = dimensions.mediumFontSize,
                maxLines = 1
            )
            // The weighted spacer takes all leftover width, pushing the close button to the row's
            // end.
            Spacer(modifier = Modifier.weight(1f))
            // Publishes the same Close action as the back handler, so both paths end the panel the
            // same way for the consumer.
            IconButton(
                modifier = Modifier
                    .padding(end = dimensions.tinyPadding)
                    .size(dimensions.recommendationCloseIconSize)
                    .testTag("recommendationCloseButton"),
                onClick = { publisher(RecommendationAction.Close) },
                content = {
                    Icon(
                        modifier = Modifier.fillMaxSize(),
                        painter = painterResource(id = R.drawable.ic_icons_close),
                        tint = colorResource(id = R.color.oasisInfoTextColor),
                        contentDescription = null
                    )

                })
        }
        // Shares the list state created above, which is what lets a scroll of this row cancel the
        // countdown.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .testTag("recommendationList"),
            state = state,
            contentPadding = PaddingValues(dimensions.recommendationListContentPadding),
            horizontalArrangement = Arrangement.spacedBy(dimensions.largePadding)
        ) {
            // With a null key, items are identified by position. End padding equal to
            // scrollSpaceAdjustment goes only where r.index equals the list's lastIndex; with
            // three items that is index 2. The first item gets the countdown highlight flag only
            // while the countdown is active. Progress is passed as remaining and total
            // milliseconds as floats, for example 5000f and 10000f in the previews.
            items(
                items = recommendationState.recommendations,
                key = null,
                itemContent = { r ->
                    // only the last item gets the extra end space
                    val modifier = Modifier.padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = if (r.index == recommendationState.recommendations.lastIndex)
                            scrollSpaceAdjustment
                        else
                            0.dp,
                        bottom = 0.dp
                    )
                    TeaserElement(
                        modifier,
                        Teaser.fromRecommendation(r),
                        recommendationState.countdownActive,
                        r.index == 0 && recommendationState.countdownActive,
                        Pair(
                            recommendationState.countdownMsLeft.toFloat(),
                            recommendationState.countdownMs.toFloat()
                        ),
                        100,
                        false,
                        isFullscreen
                    ) { publisher(RecommendationAction.Play(r)) }
                }
            )
        }
    }
}

/**
 * Shows the timer at 5 of 10 seconds remaining, using the state's default recommendations.
 */
@Preview("recommendations")
@Composable
fun RecommendationsUiPreview() {
    OasisTheme() {
        RecommendationsUi(
            recommendationState =
            RecommendationState(
                isVisible = true,
                countdownActive = true,
                countdownMs = 10000L,
                countdownMsLeft = 5000L,
            )
        )
    }
}

/**
 * Uses the same half-elapsed countdown as the first preview, with isFullscreen passed through to
 * every TeaserElement.
 */
@Preview("recommendations in landscape")
@Composable
fun RecommendationsUiFullscreenPreview() {
    OasisTheme() {
        RecommendationsUi(
            isFullscreen = true,
            recommendationState =
            RecommendationState(
                isVisible = true,
                countdownActive = true,
                countdownMs = 10000L,
                countdownMsLeft = 5000L,
            )
        )
    }
}

/**
 * Because countdownActive is false, the timer text is hidden. isVisible being false only disables
 * the back handler; the panel itself still draws.
 */
@Preview("recommendations without countdown")
@Composable
fun RecommendationsUiWithoutCountdownPreview() {
    OasisTheme() {
        RecommendationsUi(
            recommendationState =
            RecommendationState(
                isVisible = false,
                countdownActive = false,
                countdownMs = 1000L,
                countdownMsLeft = 1000L,
            )
        )
    }
}

/**
 * The header row still renders while the list has no items, and back is not intercepted.
 */
@Preview("recommendations without content")
@Composable
fun RecommendationsUiWithoutRecommendationsPreview() {
    OasisTheme() {
        RecommendationsUi(
            recommendationState =
            RecommendationState(
                isVisible = true,
                recommendations = listOf(),
                countdownActive = false,
                countdownMs = 1000L,
                countdownMsLeft = 1000L,
            )
        )
    }
}
