package de.renmezo.oasisplayer.widget.control

import de.renmezo.oasisplayer.oasisui.Restartable
import de.renmezo.oasisplayer.oasisui.StateHolder
import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.isLoading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Timeout in milli seconds. Time period that DPadCenter / HUD is visible.
 */
private const val HUD_VISIBLE_TIME = 1500L

/**
 * Timeout in milli seconds. Defines how long the loading indicator is being hidden, after the
 * player started buffering.
 */
private const val LOADING_INDICATOR_DELAY = 2000L

/**
 * ViewModel that controls the TvPlayPause HUD visibility.
 */
class TvPlayPauseViewModel(private val controlsViewModel: ControlsViewModel) :
	ViewModel<TvPlayPauseAction, TvPlayPauseState>,
	Restartable {
	/**
	 * Privates
	 */
	private val scope: CoroutineScope = MainScope()
	private val stateHolder = StateHolder<TvPlayPauseState>(
		TvPlayPauseState.Hidden
	)
	/**
	 * Delegated, so each read returns the current controls state.
	 */
	private val controlsState: ControlsState by controlsViewModel

	/**
	 * Public
	 */
	override val flow: StateFlow<TvPlayPauseState> = stateHolder.flow

	/**
	 * Overrides
	 */
	override fun start() {
		scope.launch {
			observeLoadingIndicatorState()
		}
	}

	override fun stop() {
		// Also drops a pending HUD timeout, so the observer is not relaunched until start() is
		// called again.
		scope.coroutineContext.cancelChildren()
	}

	override fun dispatch(action: TvPlayPauseAction) {
		when (action) {
			is TvPlayPauseAction.Pause -> pause()
			is TvPlayPauseAction.Play -> play()
			is TvPlayPauseAction.Toggle -> {
				// If the player is neither paused nor playing, Toggle does nothing.
				if (controlsState.isPaused) {
					play()
				} else {
					pause()
				}
			}
		}
	}

	/**
	 * Observes the current player state and will show the loading indicator as soon as the player
	 * waits for enough buffer and hides it again as soon as the player has finished buffering.
	 */
	private suspend fun observeLoadingIndicatorState() {
		// The delay runs before ShowLoading is emitted, so the indicator appears only after 2000
		// ms of buffering; if buffering ends sooner, transformLatest cancels it and emits Hidden.
		controlsViewModel.flow
			.map { it.isLoading }
			.distinctUntilChanged()
			.transformLatest { isBuffering ->
				if (isBuffering) {
					emitAll(
						flowOf(TvPlayPauseState.ShowLoading).onEach {
							delay(LOADING_INDICATOR_DELAY)
						}
					)
				} else {
					emitAll(flowOf(TvPlayPauseState.Hidden))
				}
			}
			.collect { stateHolder.value = it }
	}

	private fun play() {
		if (controlsState.isPaused) {
			controlsViewModel.dispatch(ControlsAction.Play)
			showHUD(TvPlayPauseState.ShowPlay)
		}
	}

	private fun pause() {
		if (controlsState.isPlaying) {
			controlsViewModel.dispatch(ControlsAction.Pause)
			showHUD(TvPlayPauseState.ShowPause)
		}
	}

	private fun showHUD(state: TvPlayPauseState) {
		// Cancels the loading observer and any earlier HUD timer, so a second press restarts the
		// full 1500 ms window.
		scope.coroutineContext.cancelChildren()
		stateHolder.value = state
		scope.launch {
			delay(HUD_VISIBLE_TIME)
			// Restarting the observer ends the HUD: its next loading value replaces ShowPlay or
			// ShowPause.
			observeLoadingIndicatorState()
		}
	}
}
