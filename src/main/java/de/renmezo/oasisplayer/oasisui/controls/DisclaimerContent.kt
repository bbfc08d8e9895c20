/*
 * Renders the disclaimer as row content in Compose from the current disclaimer state. The composer
 * calls invoke, which either skips the group or draws it inside trace events when tracing is on.
 */
package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import de.renmezo.oasisplayer.oasisui.compose.vod.Disclaimer
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerState

class DisclaimerContent(
	private val disclaimerState: State<DisclaimerState>
) :
	(RowScope, Composer, Int) -> Unit {
	override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
		// When the change flags pass this test and the composer is skipping, the group is skipped
		// and Disclaimer is not called.
		if ((changed and 0x51) == 16 && composer.skipping) {
			composer.skipToGroupEnd()
			return
		}
		if (isTraceInProgress()) {
			traceEventStart(
				2000609818,
				changed,
				-1,
				"de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.updateCurrentView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OasisControlsView.kt:542)"
			)
		}
		Disclaimer(
			disclaimerState.value,
			composer,
			0
		)
		if (isTraceInProgress()) {
			traceEventEnd()
		}
	}
}
