/*
 * Renders the action bar as row content in Compose from the current action bar and recommendation
 * states, and sends each user action to the action bar view model. The composer calls invoke,
 * which either skips the group or draws it inside trace events when tracing is on.
 */
package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import kotlinx.coroutines.launch

 class ActionBarContent(
	private val actionBarState: State<ActionBarState>,
	private val recommendationState: State<RecommendationState>,
	private val view: OasisControlsView
) : (RowScope, Composer, Int) -> Unit {
	override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
		// When the change flags pass this test and the composer is skipping, the group is skipped
		// and ActionBar is not called.
		if ((changed and 0x51) == 16 && composer.skipping) {
			composer.skipToGroupEnd()
			return
		}
		if (isTraceInProgress()) {
			traceEventStart(
				1143959675,
				changed,
				-1,
				"de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.updateCurrentView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OasisControlsView.kt:532)"
			)
		}
		ActionBar(
			actionBarState.value,
			recommendationState.value,
			null,
			{ action ->
				view.scope.launch {
					view.actionBarViewModel.dispatch(action)
				}
			    },
			composer,
			72,
			4
		)
		if (isTraceInProgress()) {
			traceEventEnd()
		}
	}
 	}
