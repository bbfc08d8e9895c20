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

    fun render(state: UiState) {
        playlistAdapter.update(state)
    }
}
