/*
 * Builds a sample recommendation list and renders TvRecommendationsUi three ways: with the list
 * plus extra state values, with the list alone, and with no list.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.recommendation.Recommendation
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

/**
 * INTERNAL compose hook.
 */
object `ComposableSingletons$TvRecommendationsUiKt` {
  /**
   * The range 0..10 yields eleven items with ids 0 to 10. The fifth argument cycles through 12, 16
   * and 18 by id modulo 3, so id 4 gets 16 and id 5 gets 18.
   */
  internal val `lambda-1`: @Composable () -> Unit = {
      val recommendations = (0..10).toList().map {
        Recommendation(it, "Title $it", "Subtitle $it", 30.0,
            listOf(12, 16, 18)[it % 3], brand = "Example TV", parentalRatingCategories = "violence")
      }
      TvRecommendationsUi(recommendationState = RecommendationState(true, recommendations, true, 10L, 3L))
    }

   internal val `lambda-2`: @Composable () -> Unit = {
      val recommendations = (0..10).toList().map {
        Recommendation(it, "Title $it", "Subtitle $it", 30.0,
            listOf(12, 16, 18)[it % 3], brand = "Example TV", parentalRatingCategories = "violence")
      }
      TvRecommendationsUi(recommendationState = RecommendationState(true, recommendations))
    }

   /**
    * Only the first flag is given, so the recommendations come from the state's default.
    */
   internal val `lambda-3`: @Composable () -> Unit = {
      TvRecommendationsUi(recommendationState = RecommendationState(true))
    }
}
