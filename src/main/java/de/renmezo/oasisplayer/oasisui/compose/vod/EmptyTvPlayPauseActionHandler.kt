/*
 * A singleton callback that accepts any TvPlayPauseAction and performs no action.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction

internal object EmptyTvPlayPauseActionHandler : Function1<TvPlayPauseAction, Unit> {
    override fun invoke(action: TvPlayPauseAction) {
    }
}
