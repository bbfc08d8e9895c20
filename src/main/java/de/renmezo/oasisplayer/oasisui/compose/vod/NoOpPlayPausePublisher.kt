/*
 * Supplies a play/pause callback that takes any action and does nothing.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import de.renmezo.oasisplayer.widget.control.PlayPauseAction

internal class NoOpPlayPausePublisher : (PlayPauseAction) -> Unit {
    override fun invoke(action: PlayPauseAction) = Unit
}
