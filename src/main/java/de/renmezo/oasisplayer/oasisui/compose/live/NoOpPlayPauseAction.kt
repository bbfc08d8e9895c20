/*
 * Play/pause callback that accepts any action and does nothing with it.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import de.renmezo.oasisplayer.widget.control.PlayPauseAction

private object NoOpPlayPauseAction : (PlayPauseAction) -> Unit {
    override fun invoke(action: PlayPauseAction) = Unit
}
