/*
 * Renders a TV recommendation panel: an optional countdown header above a rounded box that holds a
 * horizontally scrolling row of recommended teasers. Focus is driven by two state flags read by
 * LaunchedEffects. One moves focus onto the panel, the other sends a single CancelCountdown
 * action. Each teaser's key handler moves focus left or right, arms that cancel flag and turns
 * Back into a Close action. Which teaser has focus is tracked by index, so only that teaser reacts
 * to keys and shows a border. Remaining preview functions render the panel in the theme with a
 * default state.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.ui.tooling.preview.Preview
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.itemsIndexed

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.Dimensions
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.utils.visible
import de.renmezo.oasisplayer.oasisui.compose.vod.TeaserElement
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationAction
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.oasisui.teaser.Teaser
import timber.log.Timber

/**
 * This Recommendation UI uses [TeaserElement] to represent the recommended teasers.
 */
@Composable
fun TvRecommendationsUi(
    recommendationState: RecommendationState,
    scrollSpaceAdjustment: Dp = 0.dp,
    publisher: (RecommendationAction) -> Unit = {},
) {
    val dimensions: Dimensions = LocalDimensions.current

    val focusManager = LocalFocusManager.current
    val recommendationsFocusRequester = remember { FocusRequester() }
    // Starts at -1 so no teaser is bordered or reacts to keys until one actually receives focus.
    // It is never reset on focus loss, so the last focused teaser keeps its border.
    val focusedTrackIndex = remember { mutableIntStateOf(-1) }

    // Starts true so the first composition pulls focus onto the panel. After that, every flip back
    // to true triggers exactly one more request.
    val requestTrackFocus = remember { mutableStateOf(true) }
    val requestCancelCountdown = remember { mutableStateOf(false) }

    // Keyed on the flag's value, so the effect restarts only when the value changes. Resetting the
    // flag to false at the end lets the next true value trigger it again.
    LaunchedEffect(requestTrackFocus.value) {
        if (requestTrackFocus.value) {
            // Focus requests can throw, for example when the requester is not yet attached. The
            // error is only logged, and the flag is still reset afterwards.
            try {
                recommendationsFocusRequester.requestFocus()
            } catch (e: Exception) {
                Timber.d("Focus request has resulted in error: $e")
            }
        }
        requestTrackFocus.value = false
    }

    // Nothing in this function sets the flag back to false. So after the first switch to true the
    // key never changes again, and CancelCountdown is published at most once for this composition.
    LaunchedEffect(requestCancelCountdown.value) {
        if (requestCancelCountdown.value) {
            publisher(RecommendationAction.CancelCountdown)
        }
    }

    // Recommendations ui
    Column(
        modifier = Modifier
            .onFocusChanged {
                // Gaining focus on the panel or any child raises the flag, which makes the effect
                // above request focus for the panel again.
                if (it.hasFocus || it.isFocused) {
                    requestTrackFocus.value = true
                }
            }
            .focusRequester(recommendationsFocusRequester)
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        // Shown only while the countdown runs, through the visible modifier. Its padding has no
        // bottom inset, so it sits flush against the seconds line below.
        Text(
            if (!recommendationState.countdownActive) stringResource(R.string.recommendation_timer_compose_tv) else stringResource(
                R.string.recommendation_timer_compose_tv
            ),
            modifier = Modifier
                .padding(
                    start = dimensions.mediumPadding,
                    top = dimensions.mediumPadding,
                    end = dimensions.mediumPadding,
                    bottom = 0.dp
                )
                .visible(recommendationState.countdownActive),
            color = colorResource(R.color.oasisInfoTextColor),
            fontSize = dimensions.mediumFontSize,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        // Integer division truncates toward zero. For example, 4500 ms left shows 4 seconds, and
        // 999 ms shows 0. When no countdown runs the value is fixed at 0, and the line is hidden
        // anyway.
        val countdownLeft =
            if (recommendationState.countdownActive) recommendationState.countdownMsLeft / 1000 else 0L
        Text(
            stringResource(R.string.skip_seconds, countdownLeft),
            modifier = Modifier
                .padding(
                    horizontal = dimensions.mediumPadding,
                    vertical = 0.dp
                )
                .visible(recommendationState.countdownActive),
            color = colorResource(R.color.oasisInfoTextColor),
            fontSize = dimensions.mediumFontSize,
            maxLines = 1,
        )
        // Takes the leftover height in the outer column so the recommendation box is pushed below
        // the countdown texts.
        Spacer(modifier = Modifier.weight(1f))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimensions.recommendationListCornerSize))
                .background(
                    colorResource(R.color.recommendationsBackgroundColor),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            androidx.compose.material3.Text(
                text = stringResource(R.string.recommendation_text),
                modifier = Modifier.padding(dimensions.mediumPadding),
                color = colorResource(R.color.oasisInfoTextColor),
                fontSize = dimensions.mediumFontSize,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )

            // The item spacing and the outer content padding come from the shared dimensions. The
            // test tag lets UI tests locate the row.
            TvLazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .testTag("recommendationList"),
                contentPadding = PaddingValues(dimensions.recommendationListContentPadding),
                horizontalArrangement = Arrangement.spacedBy(dimensions.largePadding),
            ) {
                // The progress pair is built for each item from the same state: remaining
                // milliseconds first, total milliseconds second. For example, 3000 ms left of
                // 10000 ms gives (3000f, 10000f).
                itemsIndexed(recommendationState.recommendations) { index, recommendation ->
                    val countDownProgress = Pair(
                        recommendationState.countdownMsLeft.toFloat(),
                        recommendationState.countdownMs.toFloat()
                    )

                    val modifier = Modifier
                        .onKeyEvent {
                            // The native event gives access to the action, so only the key release
                            // is handled. This avoids acting twice per press.
                            val event = it.nativeKeyEvent
                            // require focused and on key release
                            if (event.action == KeyEvent.ACTION_UP &&
                                focusedTrackIndex.intValue == index
                            ) {
                                // Left and Right move focus through the focus manager and also arm
                                // the cancel flag. Back asks the owner to close the panel. Any
                                // other key is ignored.
                                when (it.key) {
                                    Key.DirectionLeft -> {
                                        focusManager.moveFocus(FocusDirection.Left)
                                        requestCancelCountdown.value = true
                                    }

                                    Key.DirectionRight -> {
                                        focusManager.moveFocus(FocusDirection.Right)
                                        requestCancelCountdown.value = true
                                    }

                                    Key.Back -> {
                                        publisher(RecommendationAction.Close)
                                    }
                                }
                            }
                            // Returning true consumes every key event this item sees, including
                            // presses, releases and unhandled keys. They therefore never reach
                            // default focus handling or outer handlers.
                            true
                        }
                        .onFocusChanged {
                            if (it.hasFocus || it.isFocused) {
                                // Records the focused teaser's index. The key handler and the
                                // border both compare against this value.
                                focusedTrackIndex.intValue = index
                            }
                        }
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = if (index == recommendationState.recommendations.size - 1)
                                scrollSpaceAdjustment else 0.dp, // Adjust space at end of recommendations
                            bottom = 0.dp
                        )

                    // Only the first teaser shows a play button, and only while the countdown
                    // runs. Selecting any teaser publishes Play with that teaser's own
                    // recommendation, whatever argument the inner publisher passes. Only the last
                    // teaser gets the extra end padding: with three teasers, index 2 receives
                    // scrollSpaceAdjustment.
                    TeaserElement(modifier = modifier,
                        teaser = Teaser.fromRecommendation(recommendation),
                        countdownActive = recommendationState.countdownActive,
                        showPlayButton = index == 0 && recommendationState.countdownActive,
                        progress = countDownProgress,
                        tickTime = 100,
                        useBorder = focusedTrackIndex.intValue == index,
                        publisher = {
                            publisher(RecommendationAction.Play(recommendation))
                        },
                    )
                }
            }
        }
    }
}

@Composable
@Preview(showBackground = true)
fun TvRecommendationsUiPreview() =
    OasisTheme {
        // Uses the default state and the default no-op publisher, so actions raised in the preview
        // go nowhere.
        TvRecommendationsUi(
            recommendationState = RecommendationState()
        )
    }

@Composable
@Preview(showBackground = true)
fun TvRecommendationsUiWithoutCountdownPreview() =
    OasisTheme {
        // Passes the same default state as the other previews, so whether a countdown appears
        // depends entirely on that default.
        TvRecommendationsUi(
            recommendationState = RecommendationState()
        )
    }

@Composable
@Preview(showBackground = true)
fun TvRecommendationsUiWithoutRecommendationsPreview() =
    OasisTheme {
        // Also relies on the default state, so the rendered list is whatever that default
        // contains.
        TvRecommendationsUi(
            recommendationState = RecommendationState()
        )
    }
