/*
 * Composes a visible ActionBar with its own RecommendationState, as a RowScope extension, so it
 * can only be called with a RowScope receiver.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

@Composable
fun RowScope.LiveControlsUiLambda3() {
    // The state objects are built inline without remember, so each recomposition makes new ones.
    ActionBar(
        state = ActionBarState(visible = true),
        recommendationState = RecommendationState()
    )
}
