/*
 * Maps the controls view model's playback state into seekbar state, and turns seekbar input into
 * controls actions. start() collects the controls flow, converts its second-based values to
 * milliseconds, derives the buffer end, title and ad markers, and merges them into the
 * StateHolder. stop() cancels that collection and resets the state. Drags, jumps and key seeks all
 * go through dispatch, which sends SeekStart, SeekTo and SeekEnd to the controls view model. Every
 * write to the state value happens inside synchronized(stateHolder).
 */
package de.renmezo.oasisplayer.oasisui.seekbar

import de.renmezo.oasisplayer.oasisui.Restartable
import de.renmezo.oasisplayer.oasisui.StateHolder
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.oasisui.isContent
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SeekbarViewModelImpl(
    private val controlsViewModel: ControlsViewModel,
    private val scope: CoroutineScope = MainScope(),
) : SeekbarViewModel, Restartable {
    private val controlsState by controlsViewModel
    internal val stateHolder = StateHolder(SeekbarState())

    // Last collected controls state, used to detect changes between emissions
    internal var previousState: ControlsState? = null

    /**
     * Mirrors SeekbarState.isUserSeeking so the collector in start can read it without taking the
     * lock, when deciding whether an ad start should cancel a seek.
     */
    internal var isUserSeeking = false

    override val flow: StateFlow<SeekbarState>
        get() = stateHolder.flow

    /**
     * Each fast-forward step sends SeekStart and Pause only on the first step of a seek. It then
     * moves the seek head by the delta, starting from the seek head if already seeking or from
     * progress otherwise, and caps the result at the duration. Example: progress 30000, delta 5000
     * and duration 32000 give 32000.
     */
    private val keyFastForwardDebouncer = SeekKeyDebouncer(scope) {
        synchronized(stateHolder) {
            val oldState = stateHolder.value
            if (!oldState.isUserSeeking) {
                controlsViewModel.dispatch(ControlsAction.SeekStart)
                controlsViewModel.dispatch(ControlsAction.Pause)
            }
            isUserSeeking = true
            stateHolder.value = oldState.copy(
                isUserSeeking = true,
                isSeeking = true,
                seekHeadPositionMillis = (oldState.run { if (isUserSeeking) seekHeadPositionMillis else progressMillis } + it).coerceAtMost(
                    oldState.durationMillis,
                )
            )
        }
    }
    /**
     * Rewind mirrors fast-forward but subtracts the delta and clamps at zero. Example: progress
     * 3000 and delta 5000 give 0.
     */
    private val keyRewindDebouncer = SeekKeyDebouncer(scope) {
        synchronized(stateHolder) {
            val oldState = stateHolder.value
            if (!oldState.isUserSeeking) {
                controlsViewModel.dispatch(ControlsAction.SeekStart)
                controlsViewModel.dispatch(ControlsAction.Pause)
            }
            isUserSeeking = true
            stateHolder.value = oldState.copy(
                isUserSeeking = true,
                isSeeking = true,
                seekHeadPositionMillis = (oldState.run { if (isUserSeeking) seekHeadPositionMillis else progressMillis } - it).coerceAtLeast(
                    0,
                )
            )
        }
    }

    override fun dispatch(action: SeekbarActions) {
        if (!controlsState.isReadyForPlayback) {
            // Seems the player isn't ready yet, ignore inputs
            return
        }
        when (action) {
            is SeekbarActions.JumpBy -> jumpBy(action)
            is SeekbarActions.Seeking -> {
                // Dragging is accepted only for content. SeekStart goes out only on the first
                // Seeking event of a drag, detected through the flag in the stored state.
                if (!controlsState.isContent) {
                    return
                }
                isUserSeeking = true
                synchronized(stateHolder) {
                    val oldState = stateHolder.value
                    if (!oldState.isUserSeeking) {
                        controlsViewModel.dispatch(ControlsAction.SeekStart)
                    }
                    stateHolder.value = oldState.copy(
                        isUserSeeking = true,
                        seekHeadPositionMillis = action.positionMillis,
                    )
                }
            }
            SeekbarActions.SeekingFinished -> {
                synchronized(stateHolder) {
                    var state = stateHolder.value
                    if (state.isUserSeeking) {
                        // The seek head is converted from milliseconds to seconds for SeekTo.
                        // Progress is set to the seek head, so the bar shows the target until the
                        // next controls emission overwrites it. When no user seek is active, the
                        // state is written back unchanged.
                        controlsViewModel.dispatch(ControlsAction.SeekTo(state.seekHeadPositionMillis / 1000.0))
                        controlsViewModel.dispatch(ControlsAction.SeekEnd)
                        isUserSeeking = false
                        state = state.copy(
                            isUserSeeking = false,
                            isSeeking = false,
                            progressMillis = state.seekHeadPositionMillis,
                            seekHeadPositionMillis = 0L,
                        )
                    }
                    stateHolder.value = state
                }
            }
            // Cancel always sends SeekEnd and clears the seek flags, even if no seek was active.
            // Progress keeps its last value.
            SeekbarActions.SeekingCanceled -> {
                synchronized(stateHolder) {
                    val state = stateHolder.value
                    controlsViewModel.dispatch(ControlsAction.SeekEnd)
                    isUserSeeking = false
                    stateHolder.value = state.copy(
                        isUserSeeking = false,
                        isSeeking = false,
                        seekHeadPositionMillis = 0L,
                    )
                }
            }
            SeekbarActions.KeyFastForwardDown -> keyFastForwardDebouncer.down()
            SeekbarActions.KeyFastForwardUp -> keyFastForwardDebouncer.up()
            SeekbarActions.KeyRewindDown -> keyRewindDebouncer.down()
            SeekbarActions.KeyRewindUp -> keyRewindDebouncer.up()
        }
    }

    /**
     * A jump is a complete seek on its own: SeekStart, SeekTo and SeekEnd are sent together, with
     * the target clamped to 0..duration. Example: progress 10000 and delta -15000 give 0, which is
     * sent as SeekTo(0.0).
     */
    private fun jumpBy(action: SeekbarActions.JumpBy) {
        synchronized(stateHolder) {
            val state = stateHolder.value
            // Note that position here uses the actual playhead position, not `seekHeadPositionMillis`
            val newPositionMillis = (state.progressMillis + action.deltaMillis).coerceIn(0, state.durationMillis)
            controlsViewModel.dispatch(ControlsAction.SeekStart)
            controlsViewModel.dispatch(ControlsAction.SeekTo(newPositionMillis / 1000.0))
            controlsViewModel.dispatch(ControlsAction.SeekEnd)
            stateHolder.value = state.copy(progressMillis = newPositionMillis)
        }
    }

    override fun start() {
        scope.launch {
            controlsViewModel.flow.collect {
                // previousState is swapped before processing, so the ad check and
                // getAdRollPositions compare against the prior emission.
                val prev = previousState
                previousState = it

                // Null positions become 0. Seconds are truncated to whole milliseconds, so 12.3456
                // s becomes 12345 ms.
                val positionMillis = ((it.position ?: 0.0) * 1000).toLong()
                val durationMillis = ((it.duration ?: 0.0) * 1000).toLong()
                val bufferProgressMillis = getBufferProgress(it, positionMillis) ?: 0L
                var title = it.nowPlaying?.title
                // A subtitle is appended after a dash. With no title and no subtitle, the title
                // shown is empty.
                it.nowPlaying?.subtitle?.let { subtitle -> title = "$title - $subtitle" }
                val videoTitleState = VideoTitleState(it.isFullscreen, title ?: "")
                val adRollMarkers = getAdRollPositions(it, prev)

                if (isUserSeeking && it.isAd && it.isPlaying && (prev == null || it.isPlaying != prev.isPlaying)) {
                    // Cancel user seeking once an ad starts playing.
                    // We check `!= prev.isPlaying` to avoid cancelling the seek if the playing state didn't change.
                    cancelKeyDebouncers()
                    dispatch(SeekbarActions.SeekingCanceled)
                }

                synchronized(stateHolder) {
                    val state = stateHolder.value
                    // A null from getAdRollPositions means the markers did not change, so the
                    // previously computed list is kept.
                    stateHolder.value = state.copy(
                        isVisible = it.visibility,
                        bufferProgressMillis = bufferProgressMillis,
                        durationMillis = durationMillis,
                        progressMillis = positionMillis,
                        adRollMarkers = adRollMarkers ?: state.adRollMarkers,
                        videoTitleState = videoTitleState
                    )
                }
            }
        }
    }

    /**
     * Cancels the collector launched by start and clears previousState, so a later start treats
     * its first emission as having no previous state.
     */
    override fun stop() {
        scope.coroutineContext.cancelChildren()
        synchronized(stateHolder) {
            stateHolder.value = SeekbarState()
        }
        previousState = null
    }

    /**
     * The seekbar is shown only for non-live content that is ready and has both a position and a
     * duration.
     */
    internal val UiState.visibility
        get() = run { isContent && !isLivestream && isReadyForPlayback && position != null && duration != null }

    /**
     * Markers are recomputed only when the list differs from the previous emission; with prev null
     * they are always computed. Markers lying exactly at the duration are dropped, and the rest
     * become integer milliseconds, e.g. 30.5 s becomes 30500. An unchanged list returns null.
     */
    internal fun getAdRollPositions(it: UiState, prev: UiState?): List<Int>? =
        if (it.adRollMarkers != prev?.adRollMarkers)
            it.adRollMarkers.mapNotNull { adBreakMarker ->
                if (adBreakMarker.position != it.duration) {
                    (adBreakMarker.position * 1000).toInt()
                } else null
            }
        else null

    // Returns the end of the last buffered time range if `progressMsecs` lies within that range.
    // `null` is returned in case of an invalid buffer range or if the range misses `progress`
    // (e.g. No ranges, seek, etc.)
    internal fun getBufferProgress(uiState: UiState, progressMsecs: Long): Long? {
        // Only the last range is checked. Each range holds its start at index 0 and its end at
        // index 1, both in seconds.
        val timeRange = uiState.bufferedTimeRanges.lastOrNull() ?: return null
        val startMillis = timeRange.getOrNull(0)?.times(1000)?.toLong()
        val endMillis = timeRange.getOrNull(1)?.times(1000)?.toLong()
        if (startMillis == null || endMillis == null) {
            Timber.w("Invalid buffered time range in UI state: ${uiState.bufferedTimeRanges}")
            return null
        }
        // The end is exclusive. Example: for range 5000..10000, progress 7000 yields 10000, while
        // progress 10000 yields null.
        return if (progressMsecs in startMillis until endMillis) endMillis else null
    }

    /**
     * Calls up() on both debouncers, as if both keys were released. The collector does this before
     * cancelling a seek when an ad starts.
     */
    internal fun cancelKeyDebouncers() {
        keyFastForwardDebouncer.up()
        keyRewindDebouncer.up()
    }
}
