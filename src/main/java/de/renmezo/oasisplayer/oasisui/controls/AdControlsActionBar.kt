/*
 * Draws the action bar from the latest action bar and recommendation states, and sends each action
 * the bar emits back to the view's action bar view model.
 */
package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import kotlinx.coroutines.launch

internal class AdControlsActionBar(
  private val actionBarStateDelegate: State<ActionBarState>,
  private val recommendationStateDelegate: State<RecommendationState>,
  private val view: OasisControlsView,
) {
    @Composable
    operator fun invoke(
      adControlsUi: RowScope
    ) {
        ActionBar(
            actionBarState = actionBarStateDelegate.value,
            recommendationState = recommendationStateDelegate.value,
            onActionBarActionDispatch = { action ->
                view.scope.launch { view.actionBarViewModel.dispatch(action) }
            }
        )
    }
}
