/*
 * Turns controls state into play/pause state and click actions into Play or Pause commands for
 * ControlsViewModel.
 */
package de.renmezo.oasisplayer.widget.control

import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.isLoading
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class PlayPauseViewModel(private val controlsViewModel: ControlsViewModel) : ViewModel<PlayPauseAction, PlayPauseState> {

    private val scope = MainScope()
    /**
     * The first matching case wins: errors, a playing Chromecast livestream and an unpaused ad
     * hide the control before loading is checked, so a loading, unpaused ad stays hidden.
     */
    override val flow: StateFlow<PlayPauseState> = controlsViewModel.flow.map {
        when {
            it.error != null -> PlayPauseState.Hidden
            it.isChromecast && it.isLivestream && it.isPlaying -> PlayPauseState.Hidden
            it.isAd && !it.isPaused -> PlayPauseState.Hidden
            it.isLoading -> PlayPauseState.ShowLoading
            it.playlistEnded -> PlayPauseState.ShowReplay
            it.isPaused -> PlayPauseState.ShowPlay
            it.isPlaying -> PlayPauseState.ShowPause
            else -> PlayPauseState.Hidden
        }
    }.stateIn(scope, SharingStarted.WhileSubscribed(0, 0), PlayPauseState.Hidden)

    override fun dispatch(action: PlayPauseAction) {
        // The action itself is not inspected; the result depends on the state currently shown, and
        // clicks while hidden or loading do nothing.
        when (flow.value) {
            PlayPauseState.ShowPause -> controlsViewModel.dispatch(ControlsAction.Pause)
            PlayPauseState.ShowReplay, PlayPauseState.ShowPlay -> controlsViewModel.dispatch(ControlsAction.Play)
            else -> {}
        }
    }
}
