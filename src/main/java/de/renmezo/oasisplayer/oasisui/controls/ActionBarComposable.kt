/*
 * Renders the action bar inside a row from the current action bar and recommendation states, and
 * sends user actions back through the view's action bar view model.
 */
package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

internal class ActionBarComposable(
    private val actionBarState: State<ActionBarState>,
    private val recommendationState: State<RecommendationState>,
    private val view: OasisControlsView
) : @Composable (RowScope.() -> Unit) {

    /**
     * Reading each State's value during composition makes this recompose when either state
     * changes, and a new callback object is built on every recomposition.
     */
    @Composable
    override fun invoke(vodControlsUi: RowScope) {
        // The third parameter keeps its default value
        ActionBar(
            actionBarState.value,
            recommendationState.value,
            actionCallback = ActionBarComposableActionLambda(view)
        )
    }
}
