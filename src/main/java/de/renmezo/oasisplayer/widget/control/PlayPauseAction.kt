/*
 * Actions the play/pause button sends to its view model.
 */
package de.renmezo.oasisplayer.widget.control

sealed class PlayPauseAction {
    object Click : PlayPauseAction()
}
