/*
 * Builds the playlist button state by combining the showPlaylistButtons configuration with the
 * playlist and index from the controls flow. It also turns playlist actions into the matching
 * controls skip actions. Each input is deduplicated on only the fields it uses, so unrelated
 * changes in either source produce no new emission.
 */
package de.renmezo.oasisplayer.oasisui.vod

import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy

class PlaylistViewModel(
    private val controlsViewModel: ControlsViewModel,
    configurationHolder: OasisUiConfigurationHolder
) : ViewModel<PlaylistAction, PlaylistState> {
    /**
     * The buttons show only for playlists of two or more items. For example, with three items at
     * index 2, hasNext is false because 2 < 2 fails, and hasPrevious is true.
     */
    override val flow: Flow<PlaylistState> = combine(
        configurationHolder.flow.distinctUntilChangedBy { it.showPlaylistButtons },
        controlsViewModel.flow.distinctUntilChanged { old, uiState ->
            old.playlistIndex == uiState.playlistIndex && old.playlist == uiState.playlist
        }
    ) { configuration, state ->
        PlaylistState(
            isVisible = configuration.showPlaylistButtons && state.playlist.size > 1,
            hasNext = state.canSkipToNextIndex(),
            hasPrevious = state.canSkipToPreviousIndex()
        )
    }

    override fun dispatch(action: PlaylistAction) {
        when (action) {
            is PlaylistAction.PlayIndex -> {
                // The index is passed on here without a range check.
                controlsViewModel.dispatch(ControlsAction.SkipToPlaylistIndex(action.index))
            }
            PlaylistAction.PlayNext -> {
                controlsViewModel.dispatch(ControlsAction.SkipToNextVideo)
            }
            PlaylistAction.PlayPrevious -> {
                controlsViewModel.dispatch(ControlsAction.SkipToPreviousVideo)
            }
        }
    }

    private fun UiState.canSkipToNextIndex(): Boolean {
        // A null index yields false; with three items lastIndex is 2, so index 1 yields true.
        return playlistIndex != null && playlist.isNotEmpty() &&
                (playlistIndex ?: 0) < playlist.lastIndex
    }

    private fun UiState.canSkipToPreviousIndex(): Boolean {
        // Index 0 or a null index yields false.
        return playlistIndex != null && playlist.isNotEmpty() &&
                playlistIndex?.let { it > 0 } ?: false
    }
}
