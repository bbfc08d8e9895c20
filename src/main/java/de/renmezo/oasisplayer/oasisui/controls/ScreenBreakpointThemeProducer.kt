/*
 * Maps the screen breakpoint held in a state flow to a context themed for that breakpoint. Callers
 * push new breakpoints through updateScreenBreakpoint, and the mapped flow emits a pair of the
 * breakpoint and its context. TV passes the base context through unchanged. The result is shared
 * on the main scope while anyone collects, and replay 1 gives a new collector the latest pair at
 * once.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn

@InternalOasisApi
class ScreenBreakpointThemeProducer(baseContext: Context, initialScreenBreakpoint: OasisControlsView.ScreenBreakpoint) {

    /**
     * Being a StateFlow, it skips a value equal to the current one, so setting the same breakpoint
     * again builds no new context.
     */
    private val screenBreakpointFlow: MutableStateFlow<OasisControlsView.ScreenBreakpoint> = MutableStateFlow(initialScreenBreakpoint)

    /**
     * Returns a flow with pairs which contain the current screen breakpoint and a context which has the correct theme
     * applied for this breakpoint.
     */
    val flow: Flow<Pair<OasisControlsView.ScreenBreakpoint, Context>> = screenBreakpointFlow
        .map { screenBreakpoint ->
            val themeStyleResId = when(screenBreakpoint) {
                OasisControlsView.ScreenBreakpoint.TINY -> R.style.Oasis_Tiny
                OasisControlsView.ScreenBreakpoint.SMALL -> R.style.Oasis_Small
                OasisControlsView.ScreenBreakpoint.MEDIUM -> R.style.Oasis_Medium
                OasisControlsView.ScreenBreakpoint.LARGE -> R.style.Oasis_Large
                // TV uses the base context without an extra theme style
                OasisControlsView.ScreenBreakpoint.TV -> return@map screenBreakpoint to baseContext
            }

            val themeWrapper = run {
                val resources = baseContext.resources
                val theme = resources.newTheme()
                theme.setTo(baseContext.theme)
                // The copy of the base theme keeps its attributes, and force = true lets the
                // breakpoint style override any attribute both define.
                theme.applyStyle(themeStyleResId, true)
                ContextThemeWrapper(baseContext, theme)
            }

            screenBreakpoint to themeWrapper
        }
        .shareIn(MainScope(), SharingStarted.WhileSubscribed(), replay = 1)

    fun updateScreenBreakpoint(breakpoint: OasisControlsView.ScreenBreakpoint) {
        screenBreakpointFlow.value = breakpoint
    }

}
