/*
 * Composes a visible ActionBar with its own RecommendationState, as a RowScope extension that
 * LiveControlsUiLambda15 uses to fill the action bar slot.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

@Composable
fun RowScope.LiveControlsUiLambda14() {
    // The RecommendationState is created without remember, so a new one is made on each
    // recomposition.
    ActionBar(
        state = ActionBarState(visible = true),
        recommendationState = RecommendationState()
    )
}
