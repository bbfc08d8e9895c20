/*
 * Actions dispatched to the recommendation view model: play a given item, stop the autoplay
 * countdown, or close.
 */
package de.renmezo.oasisplayer.oasisui.recommendation

sealed class RecommendationAction {
    data class Play(
        val item: Recommendation
    ) : RecommendationAction()

    object CancelCountdown : RecommendationAction()

    object Close : RecommendationAction()
}
