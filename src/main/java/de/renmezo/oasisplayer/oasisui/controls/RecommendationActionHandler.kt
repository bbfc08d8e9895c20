/*
 * Passes each recommendation action directly to the recommendation view model as a synchronous
 * call, without launching a coroutine.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationAction

class RecommendationActionHandler(
    private val view: OasisControlsView
) : (RecommendationAction) -> Unit {
    override fun invoke(action: RecommendationAction) {
        view.recommendationViewModel.dispatch(action)
    }

}
