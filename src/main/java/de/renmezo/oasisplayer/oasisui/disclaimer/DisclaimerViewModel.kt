/*
 * Drives the disclaimer overlay (age rating and product placement notices) from the playback
 * controls state. start launches two collectors on the controls flow. One watches the playlist
 * index and clears everything when the item changes. The other decides which disclaimers are due
 * and launches a timer job that shows them one after another. The per-index "shown" markers and
 * visibilityTimerPaused are shared between these collectors, the timer job and stop. stop resets
 * the markers and cancels every child coroutine of the scope while keeping the scope itself
 * usable, so start can run again.
 */
package de.renmezo.oasisplayer.oasisui.disclaimer

import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.Restartable
import de.renmezo.oasisplayer.oasisui.StateHolder
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.getNowPlaying
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

internal class DisclaimerViewModel(
    private val configurationHolder: OasisUiConfigurationHolder,
    private val controlsViewModel: ControlsViewModel,
    private val scope: CoroutineScope = MainScope()
) : ViewModel<Nothing, DisclaimerState>, Restartable {

    companion object {
        /**
         * Milliseconds to wait before the first pending disclaimer appears.
         */
        const val INITIAL_DELAY_TIME = 2000L
        /**
         * If duration minus position falls below this value, the end product placement notice
         * becomes due.
         */
        const val PRODUCTPLACEMENT_END_VIDEO_THRESHOLD = 10.0
    }

    /**
     * Job that steps through the pending disclaimers. While it is active, new controls states only
     * update visibility.
     */
    private var visibilityTimerJob: Job? = null

    /**
     * The collector writes this and the timer coroutine's wait loop reads it. While it is true,
     * the countdown does not advance.
     */
    @Volatile
    private var visibilityTimerPaused = true

    /**
     * Playlist index the age rating was last shown for, where -1 means none. The same encoding
     * holds for the two markers below.
     */
    private var ageRatingShownForIndex = -1

    private var productPlacementShownForIndex = -1
    private var endProductPlacementShownForIndex = -1

    private val stateHolder = StateHolder<DisclaimerState>(DisclaimerState())

    override val flow: Flow<DisclaimerState>
        get() = stateHolder.flow

    override fun start() {
        scope.launch {
            var previousPlaylistIndex = -1
            controlsViewModel.flow // index is base data for resetting all calculations
                .filter { it.getNowPlaying() != null && it.isReadyForPlayback }
                .map { it.playlistIndex }
                .distinctUntilChanged()
                .collect { index ->
                    if (previousPlaylistIndex != -1 && (index == null || previousPlaylistIndex != index)) {
                        // Only a change away from an already recorded index, or a null index,
                        // cancels the timer and clears the state. The first index seen is just
                        // recorded.
                        stopTimerAndResetState()
                    }
                    // A null index keeps the last known one, so returning to that same index is
                    // not treated as a change.
                    previousPlaylistIndex = index ?: previousPlaylistIndex
                }
        }
        scope.launch {
            controlsViewModel.flow
                .filter { it.getNowPlaying() != null && it.isReadyForPlayback }
                .collect { uiState ->
                    visibilityTimerPaused = uiState.isAd || uiState.isVisible || uiState.isPaused
                    stateHolder.value = stateHolder.value.copy(isVisible = uiState.isVisible)

                    if (visibilityTimerJob?.isActive == true) return@collect // just forwarding visibility already done ^

                    if (uiState.isAd) {
                        // Clearing this marker lets the start product placement show again once
                        // content resumes on the same index after an ad.
                        productPlacementShownForIndex = -1
                        return@collect
                    }

                    val newViewStates = mutableListOf<DisclaimerType>()
                    ageRatingToShow(uiState)?.let {
                        // A null index is stored as -1, which matches the "none" marker.
                        ageRatingShownForIndex = uiState.playlistIndex ?: -1
                        newViewStates.add(
                            DisclaimerType.AgeRating(
                                age = it,
                                categories = uiState.getNowPlaying()?.parentalRatingCategories
                            )
                        )
                    }
                    if (shouldShowStartProductPlacement(uiState)) {
                        productPlacementShownForIndex = uiState.playlistIndex ?: -1
                        newViewStates.add(DisclaimerType.ProductPlacement)
                    }
                    if (shouldShowEndProductPlacement(uiState)) {
                        endProductPlacementShownForIndex = uiState.playlistIndex ?: -1
                        newViewStates.add(DisclaimerType.ProductPlacement)
                    }

                    // Example with disclaimerDuration 5 and both the age rating and the start
                    // placement due: after 2000 ms the age rating shows for 5 unpaused seconds,
                    // then the placement for 5 more, then None.
                    if (newViewStates.size > 0) {
                        visibilityTimerJob = scope.launch {
                            delay(INITIAL_DELAY_TIME)
                            for (disclaimerType in newViewStates) {
                                stateHolder.value = stateHolder.value.copy(disclaimerType = disclaimerType)
                                wait((configurationHolder.value as OasisControlsView.Configuration).disclaimerDuration)
                            }
                            stateHolder.value = stateHolder.value.copy(disclaimerType = DisclaimerType.None)
                        }
                    }
                }
        }
    }

    override fun dispatch(action: Nothing) {
        // no UI actions for disclaimers
    }

    private fun ageRatingToShow(uiState: UiState): Int? {
        // An age rating is due whenever the now-playing item carries any ageRestriction, including
        // zero.
        val shouldBeDisplayed: Boolean = uiState.getNowPlaying()?.ageRestriction != null
        val alreadyDisplayed: Boolean =
            ageRatingShownForIndex == uiState.playlistIndex

        if (shouldBeDisplayed && !alreadyDisplayed) {
            return uiState.getNowPlaying()?.ageRestriction
        }
        return null
    }

    private fun shouldShowStartProductPlacement(uiState: UiState): Boolean {
        val shouldBeDisplayed: Boolean = uiState.getNowPlaying()?.showProductPlacement ?: false
        // The marker compares against the raw playlistIndex, so a null index never matches a
        // stored value.
        val alreadyDisplayed: Boolean =
            productPlacementShownForIndex == uiState.playlistIndex
        return shouldBeDisplayed && !alreadyDisplayed
    }

    private fun shouldShowEndProductPlacement(uiState: UiState): Boolean {
        val shouldBeDisplayed: Boolean = uiState.getNowPlaying()?.showProductPlacement ?: false
        val position = uiState.position
        val duration = uiState.duration
        // only when both are known and less than the threshold remains until the end
        val reachedEndOfVideo = position != null && duration != null &&
            duration - position < PRODUCTPLACEMENT_END_VIDEO_THRESHOLD
        val alreadyDisplayed: Boolean =
            endProductPlacementShownForIndex == uiState.playlistIndex
        return shouldBeDisplayed && reachedEndOfVideo && !alreadyDisplayed
    }

    override fun stop() {
        stopTimerAndResetState()
        ageRatingShownForIndex = -1
        productPlacementShownForIndex = -1
        endProductPlacementShownForIndex = -1
        // This cancels both collectors and any timer job. MainScope itself stays active, so a
        // later start can launch new collectors.
        scope.coroutineContext.cancelChildren()
    }

    private fun stopTimerAndResetState() {
        visibilityTimerJob?.cancel()
        // The default state hides any disclaimer and resets the visibility flag.
        stateHolder.value = DisclaimerState()
    }

    /**
     * Counts in 100 ms ticks, so 5 seconds needs 50 ticks. While paused, each pass sleeps 1000 ms
     * without counting, so paused time lengthens the wait. ensureActive stops the loop promptly
     * once the timer job is cancelled.
     */
    private suspend fun wait(seconds: Int) = coroutineScope {
        var currentTen = 0
        val waitTimeInTens = seconds * 10
        val timeStep = 100L
        while (currentTen < waitTimeInTens) {
            ensureActive()

            if (visibilityTimerPaused) {
                delay(timeStep * 10)
                continue
            }
            delay(timeStep)
            currentTen++
        }
    }
}
