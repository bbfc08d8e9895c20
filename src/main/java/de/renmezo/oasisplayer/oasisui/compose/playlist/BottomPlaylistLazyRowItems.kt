/*
 * Fills a lazy row with one teaser per playlist entry and draws a border on the entry at
 * controlsState.playlistIndex. Selecting a teaser first collapses the panel through animateTo and
 * then publishes a skip to that entry's index.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.PanelStateEnum
import de.renmezo.oasisplayer.oasisui.compose.vod.TeaserElement
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.teaser.Teaser
import de.renmezo.oasisplayer.player_api.ContentResource

// All playlist items share the same (null) content type.
internal class PlaylistItemContentType(
    private val items: List<ContentResource>
): Function1<Int, Any?> {
    /**
     * The index is read from items before returning null, so an index outside the list throws here
     * as it would in the item lambda.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

internal fun LazyListScope.bottomPlaylistLazyRowItems(
    controlsState: ControlsState,
    scrollSpaceAdjustment: Float,
    animateTo: (PanelStateEnum) -> Unit,
    controlsPublisher: (ControlsAction) -> Unit
) {
    val playlist = controlsState.playlist
    // A null key makes items keyed by position; of five entries only index 4 gets
    // scrollSpaceAdjustment dp of end padding, which adds space after the last teaser.
    items(playlist.size, null, PlaylistItemContentType(playlist)) { index ->
        TeaserElement(
            Modifier.padding(end = if (index == playlist.lastIndex) scrollSpaceAdjustment.dp else 0.dp),
            Teaser.fromContentResource(playlist[index]),
            false,
            false,
            useBorder = controlsState.playlistIndex == index,
            publisher = {
                animateTo(PanelStateEnum.COLLAPSED)
                controlsPublisher(ControlsAction.SkipToPlaylistIndex(index))
            }
        )
    }
}
