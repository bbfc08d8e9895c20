/*
 * Three play/pause requests; Toggle plays when paused, otherwise pauses.
 */
package de.renmezo.oasisplayer.widget.control

sealed class TvPlayPauseAction {
    object Pause : TvPlayPauseAction()
    object Play : TvPlayPauseAction()
    object Toggle : TvPlayPauseAction()
}
