/*
 * Default teaser behaviour. It picks the playlist entry after the current one and builds the
 * teaser view through the injected item provider. A play request becomes a skip action on the
 * controls view model.
 */
package de.renmezo.oasisplayer.oasisui.nextvideoteaser

import android.view.View
import android.view.ViewGroup
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.OasisPlayer

/**
 * You can override this adapter to provide your own behaviour.
 */
open class NextVideoTeaserAdapter(private val nextVideoTeaserItemProvider: OasisNextVideoTeaserItemProvider) {
    internal var controlsViewModel: ControlsViewModel? = null

    /**
     * Provide the next [ContentResource],
     * The implementation will depend on your own priorities
     */
    open suspend fun provideNextContentResource(state: ControlsState): ContentResource? {
        // This is null when there is no playlist index or the index points at the last entry,
        // since getOrNull returns null past the end. Index 2 yields playlist[3].
        return state.playlistIndex?.let {
            state.playlist.getOrNull(it + 1)
        }
    }

    open fun createView(parent: ViewGroup, resource: ContentResource): View {
        return nextVideoTeaserItemProvider.provideOasisNextVideoTeaserItem(parent.context, resource)
    }

    open fun playNext(contentResource: ContentResource, oasisPlayer: OasisPlayer, isAuto: Boolean) {
        // Does nothing until controlsViewModel has been set.
        controlsViewModel?.let { controlsViewModel ->
            controlsViewModel.dispatch(ControlsAction.SkipToNextTeaser(isAuto))
        }
    }
}
