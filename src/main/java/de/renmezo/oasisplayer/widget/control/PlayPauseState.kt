/*
 * The appearances the play/pause control can take, including hidden and loading.
 */
package de.renmezo.oasisplayer.widget.control

internal enum class PlayPauseState {
    Hidden,
    ShowPlay,
    ShowPause,
    ShowLoading,
    ShowReplay
}
