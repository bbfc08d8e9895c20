/*
 * Turns the controls state into an enabled flag for the jump buttons and forwards backward or
 * forward jumps to the seekbar view model as 15-second seeks. When a jump comes from tapping, it
 * also shows a direction indicator for a short time. start() collects the controls flow to keep
 * isEnabled current. dispatch drops every action while isEnabled is false, so jumps only work
 * after start() has run and the controls state allows them. stop() cancels every coroutine in the
 * scope and resets the state to all false. Every state write is made inside a block synchronized
 * on stateHolder.
 */
package de.renmezo.oasisplayer.oasisui.vod

import de.renmezo.oasisplayer.oasisui.Restartable
import de.renmezo.oasisplayer.oasisui.StateHolder
import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.isContent
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarActions
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class JumpControlsViewModel(
    private val controlsViewModel: ControlsViewModel,
    private val seekbarViewModel: SeekbarViewModel,
    private val scope: CoroutineScope = MainScope()
) : ViewModel<JumpControlsAction, JumpControlsState>, Restartable {
    /**
     * Holds the pending hide of the indicator; each new tap cancels the previous hide, so the
     * indicator stays visible for a full second after the last tap.
     */
    private var currentAnimationJob: Job? = null

    internal val stateHolder = StateHolder(
        JumpControlsState(
            isEnabled = false,
            isForwardVisible = false,
            isBackwardVisible = false
        )
    )
    override val flow: StateFlow<JumpControlsState>
        get() = stateHolder.flow

    private fun showJumpFeedback(isForward: Boolean) {
        synchronized(stateHolder) {
            stateHolder.value = stateHolder.value.copy(
                isForwardVisible = isForward,
                isBackwardVisible = !isForward
            )
        }
    }

    private fun scheduleHideJumpFeedback() {
        currentAnimationJob?.cancel()
        currentAnimationJob = scope.launch {
            delay(INTERACTION_DELAY)
            if (coroutineContext.isActive) {
                synchronized(stateHolder) {
                    stateHolder.value = stateHolder.value.copy(
                        isForwardVisible = false,
                        isBackwardVisible = false
                    )
                }
                // The reference is cleared only after the hide has run; a cancelled job leaves it
                // to be replaced by the next tap.
                currentAnimationJob = null
            }
        }
    }

    override fun start() {
        scope.launch {
            controlsViewModel.flow.collect { controlsState ->
                synchronized(stateHolder) {
                    stateHolder.value = stateHolder.value.copy(
                        isEnabled = getEnableShowJumpControls(controlsState)
                    )
                }
            }
        }
    }

    override fun stop() {
        // Cancels the controls collector and any pending hide but leaves the scope usable for a
        // later start().
        scope.coroutineContext.cancelChildren()
        synchronized(stateHolder) {
            stateHolder.value = JumpControlsState(
                isEnabled = false,
                isForwardVisible = false,
                isBackwardVisible = false
            )
        }
    }

    override fun dispatch(action: JumpControlsAction) {
        // This read takes no lock; while disabled, both the indicator and the seek are skipped.
        if (stateHolder.value.isEnabled) {
            when (action) {
                is JumpControlsAction.Backward -> {
                    if (action.isFromTapping) {
                        showJumpFeedback(isForward = false)
                        scheduleHideJumpFeedback()
                    }
                    // For example, a backward jump dispatches JumpBy(-15000), which is 15 seconds
                    // back.
                    seekbarViewModel.dispatch(SeekbarActions.JumpBy(-DEFAULT_JUMP_OFFSET_MSECS))
                }
                is JumpControlsAction.Forward -> {
                    if (action.isFromTapping) {
                        showJumpFeedback(isForward = true)
                        scheduleHideJumpFeedback()
                    }
                    seekbarViewModel.dispatch(SeekbarActions.JumpBy(DEFAULT_JUMP_OFFSET_MSECS))
                }
            }
        }
    }

    /**
     * All six conditions must hold: a livestream always yields false, while paused content with a
     * known duration and a playlist index yields true.
     */
    internal fun getEnableShowJumpControls(controlsState: ControlsState): Boolean {
        return controlsState.playlistIndex != null && controlsState.isReadyForPlayback && controlsState.isContent &&
                !controlsState.isLivestream && controlsState.duration != null && (controlsState.isPlaying || controlsState.isPaused)
    }

    companion object {
        const val DEFAULT_JUMP_OFFSET_MSECS = 15000L
        /**
         * This is the time in milliseconds that the indicator stays visible after the last tap.
         */
        const val INTERACTION_DELAY = 1000L
    }
}
