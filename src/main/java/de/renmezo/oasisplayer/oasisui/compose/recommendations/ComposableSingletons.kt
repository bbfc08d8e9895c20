package de.renmezo.oasisplayer.oasisui.compose.recommendations

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.recommendation.Recommendation
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

/**
 * Each lambda is a val of an object, so it is built once and the same instance is reused on every
 * call. The samples in lambda_2 to lambda_4 hold 11 recommendations, since 0..10 includes both
 * ends. Their ageRestriction cycles through 12, 16 and 18 by index % 3; index 4 gives 16 and index
 * 10 gives 12. lambda_2 and lambda_3 differ only in isFullscreen. lambda_4 leaves the countdown
 * arguments at their defaults. lambda_5 passes no recommendations, so it shows how
 * RecommendationsUi handles that case.
 */
internal object `ComposableSingletons$RecommendationsUiKt` {
    /**
     * Close icon.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.ic_icons_close), contentDescription = "Close", tint = Color.Unspecified)
    }

    /**
     * [RecommendationsUi] with sample recommendations.
     */
    internal val lambda_2: @Composable () -> Unit = {
        val state = RecommendationState(
            isVisible = true,
            recommendations = (0..10).toList().map { index ->
                Recommendation(
                    index = index,
                    title = "Title $index",
                    subtitle = "Subtitle $index",
                    duration = 30.0,
                    ageRestriction = listOf(12, 16, 18)[index % 3],
                    brand = "Example Channel",
                    parentalRatingCategories = "violence"
                )
            },
            countdownActive = true,
            countdownMs = 10L,
            countdownMsLeft = 3L
        )
        RecommendationsUi(recommendationState = state)
    }

    /**
     * [RecommendationsUi] with sample recommendations, in fullscreen.
     */
    internal val lambda_3: @Composable () -> Unit = {
        val state = RecommendationState(
            isVisible = true,
            recommendations = (0..10).toList().map { index ->
                Recommendation(
                    index = index,
                    title = "Title $index",
                    subtitle = "Subtitle $index",
                    duration = 30.0,
                    ageRestriction = listOf(12, 16, 18)[index % 3],
                    brand = "Example Channel",
                    parentalRatingCategories = "violence"
                )
            },
            countdownActive = true,
            countdownMs = 10L,
            countdownMsLeft = 3L
        )
        RecommendationsUi(recommendationState = state, isFullscreen = true)
    }

    /**
     * [RecommendationsUi] with sample recommendations and the default state values otherwise.
     */
    internal val lambda_4: @Composable () -> Unit = {
        val state = RecommendationState(
            isVisible = true,
            recommendations = (0..10).toList().map { index ->
                Recommendation(
                    index = index,
                    title = "Title $index",
                    subtitle = "Subtitle $index",
                    duration = 30.0,
                    ageRestriction = listOf(12, 16, 18)[index % 3],
                    brand = "Example Channel",
                    parentalRatingCategories = "violence"
                )
            }
        )
        RecommendationsUi(recommendationState = state)
    }

    /**
     * [RecommendationsUi] without recommendations.
     */
    internal val lambda_5: @Composable () -> Unit = {
        RecommendationsUi(recommendationState = RecommendationState(isVisible = true))
    }
}
