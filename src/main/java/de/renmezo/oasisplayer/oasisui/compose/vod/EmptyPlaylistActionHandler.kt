/*
 * A singleton callback that accepts any PlaylistAction and ignores it.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import de.renmezo.oasisplayer.oasisui.vod.PlaylistAction

internal object EmptyPlaylistActionHandler : Function1<PlaylistAction, Unit> {
    override fun invoke(action: PlaylistAction) {
    }
}
