/*
 * Builds the playlist view for the bottom container, or returns null when the playlist has fewer
 * than two items. A recycled view is reused only when it is a PlaylistView created with the same
 * context; otherwise a new one is made, and either way it renders the current state.
 */
package de.renmezo.oasisplayer.oasisui.playlist

import android.content.Context
import android.view.View
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.container.BottomContainerAdapter
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView

internal class BottomContainerPlaylistViewAdapter : BottomContainerAdapter() {

    override fun createView(context: Context, screenBreakpoint: OasisControlsView.ScreenBreakpoint, state: UiState, recycleView: View?): View? {
        // a playlist is only shown when it holds at least two items
        if (state.playlist.size < 2) {
            return null
        }
        // The identity check on context keeps a view that was built for a different context from
        // being reused.
        val view = (recycleView as? PlaylistView).takeIf { it?.context === context }
                ?: PlaylistView(context)
        view.render(state)

        return view
    }

    /**
     * Calls collapse each time this adapter's view is created.
     */
    override fun onViewCreated(view: View) {
        collapse()
    }
}
