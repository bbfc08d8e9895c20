/*
 * Turns the player's UiState into a ControlsState published as a StateFlow, forwards each
 * ControlsAction to the current UiActions, and shows or hides the controls. start and stop
 * register this object with the ViewPlayerHolder. When a player is attached, this object adds
 * itself as a UI of that player, and the player then feeds it state through setState. Detaching
 * removes it and resets the state. Visibility is changed inside blocks synchronized on the state
 * holder, and one coroutine job hides the controls after hideDelayMs.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.OasisUiDebugOptionsHolder
import de.renmezo.oasisplayer.oasisui.Restartable
import de.renmezo.oasisplayer.oasisui.StateHolder
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.ViewPlayerHolder
import de.renmezo.oasisplayer.oasisui.forceSkippingAds
import de.renmezo.oasisplayer.player_api.OasisPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ControlsViewModelImpl(
    private val debugOptionsHolder: OasisUiDebugOptionsHolder,
    private val viewPlayerHolder: ViewPlayerHolder,
    private val scope: CoroutineScope = MainScope(),
    private val hideDelayMs: Long = 3000
) : ControlsViewModel, Restartable, UiInterface, ViewPlayerHolder.Listener {

    private val stateHolder =
        StateHolder(ControlsState())

    private val state by stateHolder

    override var actions: UiActions = EmptyUiActions

    /**
     * Only one hide timer exists at a time: showControls cancels the previous job before launching
     * a new one, so each show restarts the full delay.
     */
    private var visibilityTimerJob: Job? = null

    override val flow: StateFlow<ControlsState> get() = stateHolder.flow

    override fun setState(state: UiState) {
        // Only the wrapped player state is replaced; visibility and the language menu flag carry
        // over from the current value.
        stateHolder.value = stateHolder.value.copy(underlying = state)
        updateVisibility(state)
    }

    override fun dispatch(action: ControlsAction) {
        when (action) {
            ControlsAction.Play -> actions.play()
            ControlsAction.Pause -> actions.pause()
            is ControlsAction.SeekTo -> actions.seekTo(action.position)
            ControlsAction.SeekEnd -> actions.seekEnd()
            ControlsAction.SeekStart -> actions.seekStart()
            ControlsAction.BackToLive -> {
                // For a livestream, this seeks to position 0.0 and then resumes playback; for
                // other content the action does nothing.
                if (state.isLivestream) {
                    actions.seekTo(0.0)
                    actions.play()
                }
            }
            is ControlsAction.SelectSubtitle -> actions.selectSubtitle(action.subtitle)
            ControlsAction.DisableSubtitles -> actions.selectSubtitle(null)

            ControlsAction.AdSlotClicked -> actions.adSlotClicked()
            ControlsAction.ForceSkipAds -> actions.forceSkippingAds()
            ControlsAction.EnterFullscreen -> actions.enterFullscreen()
            ControlsAction.ExitFullscreen -> actions.exitFullscreen()
            ControlsAction.ToggleFullscreen -> {
                if (state.isFullscreen) actions.exitFullscreen() else actions.enterFullscreen()
            }
            is ControlsAction.PlayRecommendationIndex -> actions.playRecommendationIndex(action.index, action.isAuto)
            is ControlsAction.SkipToPlaylistIndex -> actions.skipToPlaylistIndex(action.index)

            is ControlsAction.SkipToNextTeaser -> actions.skipToNextTeaser(action.isAuto)
            is ControlsAction.TrackNextVideoTeaser -> actions.trackNextVideoTeaser(action.isAuto)

            ControlsAction.SkipToNextVideo -> actions.skipToNextVideo()
            ControlsAction.SkipToPreviousVideo -> actions.skipToPreviousVideo()

            ControlsAction.Hide -> {
                synchronized(stateHolder) {
                    var updatedState = stateHolder.value
                    // Hide leaves the state as it is when the controls are already hidden or
                    // isAlwaysVisible holds, for example during an ad. Otherwise the pending timer
                    // is cancelled along with hiding.
                    if (updatedState.isVisible && !isAlwaysVisible(updatedState)) {
                        visibilityTimerJob?.cancel()
                        updatedState = updatedState.copy(isVisible = false)
                    }
                    stateHolder.value = updatedState
                }
            }
            ControlsAction.Show -> showControls()
            ControlsAction.ToggleVisibility -> {
                // Toggling goes through Hide and Show, so the always-visible rule still applies:
                // toggling during Chromecast playback keeps the controls on screen.
                dispatch(if (stateHolder.value.isVisible) ControlsAction.Hide else ControlsAction.Show)
            }
            is ControlsAction.SelectAudioTrack -> actions.selectAudioTrack(action.audioTrack)

            is ControlsAction.LanguageMenu -> {
                state.isLanguageMenuOpen = action.isLanguageMenuOpen
                // Closing the menu shows the controls and starts a fresh hide timer.
                if (!state.isLanguageMenuOpen) showControls()
            }
        }
    }

    override fun start() {
        viewPlayerHolder.addListener(this)
    }

    override fun stop() {
        viewPlayerHolder.removeListener(this)
    }

    override fun onPlayerAttached(player: OasisPlayer) {
        player.addUi(this)
    }

    override fun onPlayerDetached(player: OasisPlayer) {
        player.removeUi(this)
        // The state is reset to defaults so that a player attached later starts from a default
        // ControlsState.
        stateHolder.value = ControlsState()
    }

    private fun updateVisibility(uiState: UiState) {
        // Every setState call that matches one of these cases shows the controls and restarts the
        // timer. For example, while isReadyForPlayback is false, each update pushes the auto-hide
        // back by another hideDelayMs.
        if (!uiState.isReadyForPlayback || uiState.isChromecast || isAlwaysVisible(uiState)) {
            showControls()
        }
    }

    private fun showControls() {
        synchronized(stateHolder) {
            val updatedState = stateHolder.value
            // An already visible state is written back unchanged; only a hidden one is copied with
            // isVisible set to true.
            stateHolder.value = if (updatedState.isVisible) updatedState else updatedState.copy(isVisible = true)
        }
        visibilityTimerJob?.cancel()
        visibilityTimerJob = scope.launch {
            delay(hideDelayMs)
            maybeAutoHideControls()
        }
    }

    private fun maybeAutoHideControls() {
        val currentState = stateHolder.value
        // If playback is paused when the timer fires, the controls stay visible until another show
        // or hide. The disableAutoHide debug option turns this step off entirely.
        if (!debugOptionsHolder.value.disableAutoHide &&
            currentState.isPlaying && !isAlwaysVisible(currentState)) {
            synchronized(stateHolder) {
                val updatedState = stateHolder.value
                stateHolder.value = if (!updatedState.isVisible) updatedState else updatedState.copy(isVisible = false)
            }
        }
    }

    /**
     * ControlsState values are passed here too, so ads, casting, an ended playlist or an open
     * language menu block both Hide and the auto-hide.
     */
    private fun isAlwaysVisible(state: UiState): Boolean =
        state.isChromecast || state.isAd || state.playlistEnded || state.isLanguageMenuOpen
}
