package de.renmezo.oasisplayer.oasisui.ad

import de.renmezo.oasisplayer.oasisui.AdRollMarker
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlin.math.ceil

/**
 * ViewModel for the Ad Countdown
 * @param controlsViewModel provides the controls flow to provide countdown for switching between content and ad-videos
 */
class AdCountdownViewModel(
    controlsViewModel: ControlsViewModel,
    /**
     * Custom second ranges, where countdown will appear.
     * E.g. 5 for a show Countdown just 5 seconds before advertisement starts.
     */
    internal val secondsToShowCountdown: Int = SECONDS_TO_SHOW_COUNTDOWN
) : ViewModel<Void, AdCountdownState> {

    /**
     * With the default of 5 seconds: marker at 120.0 and position 115.3 gives ceil(4.7) = 5, so
     * the countdown is shown. At 114.9, ceil(5.1) = 6, so it is inactive.
     */
    override val flow: Flow<AdCountdownState> = controlsViewModel.flow
        .map { state ->
            val remainingSeconds = getMidrollTimer(state)
            if (remainingSeconds != null && remainingSeconds <= secondsToShowCountdown) {
                // Visibility is the inverse of the controls state's isVisible, so the countdown
                // never shows at the same time as the controls.
                AdCountdownState(isVisible = !state.isVisible, remainingSeconds = remainingSeconds)
            } else {
                INACTIVE_STATE
            }
        }.distinctUntilChanged()

    override fun dispatch(action: Void) {
        // no action to dispatch
    }

    /**
     * Calculates the time difference until the next ad-video.
     * Technically, it finds the next midroll marker and calculates time difference between current position and the marker position.
     * @param state current ui state with position, duration and ad roll markers
     * @return seconds between the current position and the next midroll marker, or null if there is none
     */
    internal fun getMidrollTimer(state: UiState): Int? {
        return findNextMidroll(state)?.let { marker ->
            ceil(marker.position - (state.position ?: 0.0)).toInt()
        }
    }


    private fun findNextMidroll(state: UiState): AdRollMarker? {
        if (state.adRollMarkers.isEmpty()) return null
        val midrolls = state.adRollMarkers.filter {
            // Markers at 0 and at the full duration are excluded, as are finished markers and
            // those already passed.
            !it.finished &&
                    it.position > 0 &&
                    it.position > (state.position ?: 0.0) &&
                    it.position != state.duration
        }

        val iterator = midrolls.iterator()
        if (!iterator.hasNext()) return null
        var nextItem = iterator.next()
        // Keeps the marker with the smallest position. On equal positions the earlier one in the
        // list wins.
        while (iterator.hasNext()) {
            val compareItem = iterator.next()
            if (nextItem.position.compareTo(compareItem.position) > 0) {
                nextItem = compareItem
            }
        }
        return nextItem
    }
}

private const val SECONDS_TO_SHOW_COUNTDOWN = 5

private val INACTIVE_STATE = AdCountdownState(isVisible = false, remainingSeconds = 0)
