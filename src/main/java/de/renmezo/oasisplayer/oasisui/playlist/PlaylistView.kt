package de.renmezo.oasisplayer.oasisui.playlist

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.servicelocator.serviceLocator
import de.renmezo.oasisplayer.oasisui.vod.PlaylistAction
import de.renmezo.oasisplayer.oasisui.vod.PlaylistViewModel

/**
 * The playlist in the bottom container: one row per item, the playing one marked; tapping a row
 * plays that item.
 */
internal class PlaylistView(context: Context) : RecyclerView(context) {

    private val playlistViewModel = context.serviceLocator.get<PlaylistViewModel>()

    private val playlistAdapter = PlaylistAdapter { index, _ ->
        playlistViewModel.dispatch(PlaylistAction.PlayIndex(index))
    }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = playlistAdapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A reattached list gets its adapter back, so its rows are bound and their images fetched again.
        if (adapter == null) adapter = playlistAdapter
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the adapter runs PlaylistAdapter.onDetachedFromRecyclerView, which cancels the pending image loads.
        adapter = null
    }

    fun render(state: UiState) {
        playlistAdapter.update(state)
    }
}
