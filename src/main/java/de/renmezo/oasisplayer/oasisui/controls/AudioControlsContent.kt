/*
 * Draws the action bar in a row from the action bar and recommendation states, dispatching each
 * chosen action to the action bar view model.
 */
package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

import kotlinx.coroutines.launch

class AudioControlsContent(private val actionBarState: State<ActionBarState>,
                           private val recommendationState: State<RecommendationState>,
                           private val view: OasisControlsView) {
    @Composable
    fun RowScope.Content() {
        // The callback launches a coroutine and returns at once, so the UI never waits for
        // dispatch to finish.
        ActionBar(
            actionBarState.value,
            recommendationState.value
        ) { action -> view.scope.launch { view.actionBarViewModel.dispatch(action) } }
    }
}
