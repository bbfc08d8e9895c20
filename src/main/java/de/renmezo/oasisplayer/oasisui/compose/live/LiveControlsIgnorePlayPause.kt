/*
 * No-op TvPlayPauseAction handler that discards every action passed to it.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction

internal object LiveControlsIgnorePlayPause : (TvPlayPauseAction) -> Unit {
    override fun invoke(it: TvPlayPauseAction) {}
}
