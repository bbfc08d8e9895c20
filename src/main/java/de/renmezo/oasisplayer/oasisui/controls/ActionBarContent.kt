/*
 * Renders the action bar in a row from two observed states and sends each action to the action bar
 * view model on the view's coroutine scope.
 */
package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

import kotlinx.coroutines.launch

class ActionBarContent(private val actionBarState: State<ActionBarState>,
                       private val recommendationState: State<RecommendationState>,
                       private val view: OasisControlsView) {
    @Composable
    fun RowScope.Content() {
        ActionBar(
            actionBarState.value,
            recommendationState.value
        ) { action -> view.scope.launch { view.actionBarViewModel.dispatch(action) } }
    }
}
