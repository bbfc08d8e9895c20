/*
 * Drives a "next video" teaser from the controls state. start() launches two collectors on the
 * controls flow. One publishes visibility, the next content resource and a countdown pair into the
 * state holder. The other asks the adapter to play the next item once the rounded remaining time
 * reaches zero. A Dismiss action records the current playlist index so the teaser stays hidden for
 * that item, and stop() cancels both collectors until start() runs again.
 */
package de.renmezo.oasisplayer.oasisui.nextvideoteaser

import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.Restartable
import de.renmezo.oasisplayer.oasisui.StateHolder
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.ViewPlayerHolder
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class NextVideoTeaserViewModel(
    private val configurationHolder: OasisUiConfigurationHolder,
    private val controlsViewModel: ControlsViewModel,
    private val viewPlayerHolder: ViewPlayerHolder,
    private val scope: CoroutineScope = MainScope(),
    nextVideoTeaserItemProvider: OasisNextVideoTeaserItemProvider
) : ViewModel<NextVideoTeaserAction, NextVideoTeaserState>, Restartable {

    private val stateHolder = StateHolder(NextVideoTeaserState())
    /**
     * Playlist index at which the teaser was dismissed, or -1 when none is stored or the index is
     * null; start() compares it against the current playlistIndex.
     */
    var isDismissed = -1

    var adapter = NextVideoTeaserAdapter(nextVideoTeaserItemProvider).also {
        it.controlsViewModel = controlsViewModel
    }
        set(value) {
            // The outgoing adapter is detached before the new one is linked, so only the adapter
            // in use holds the controls view model.
            field.controlsViewModel = null
            value.controlsViewModel = controlsViewModel
            field = value
        }

    override val flow: StateFlow<NextVideoTeaserState>
        get() = stateHolder.flow

    override fun dispatch(action: NextVideoTeaserAction) {
        when (action) {
            is NextVideoTeaserAction.PlayNext -> {
                val player = viewPlayerHolder.player ?: return

                // Tracking is dispatched only when the adapter's runtime class differs from the
                // base NextVideoTeaserAdapter, since this is an exact class comparison and not an
                // instanceof check.
                if (adapter::class.java != NextVideoTeaserAdapter::class.java) {
                    controlsViewModel.dispatch(ControlsAction.TrackNextVideoTeaser(action.isAuto))
                }
                adapter.playNext(action.contentResource, player, action.isAuto)
            } // end of NextVideoTeaserAction.PlayNext block
            is NextVideoTeaserAction.Dismiss -> {
                isDismissed = controlsViewModel.flow.value.playlistIndex ?: -1
            }
            else -> Unit
        }
    }

    override fun start() {
        // Keep the teaser's visibility, next video and countdown in sync with the controls state
        scope.launch {
            controlsViewModel.flow
                .filter { it.nowPlaying != null && it.isReadyForPlayback }
                .collect {
                    if (!shouldShowTeaser(it)) {
                        // Once the time left is unknown or outside the teaser window, the state is
                        // copied with false as its first constructor argument and nothing else is
                        // computed.
                        stateHolder.value = stateHolder.value.copy(false)
                        return@collect
                    }

                    val nextContentResource = getNextVideo(it)

                    // Visible only while the controls are hidden and the current item was not
                    // dismissed; for example, 7.4 seconds left with a 10-second teaser duration
                    // yields progress (7, 10).
                    stateHolder.value = stateHolder.value.copy(
                        isVisible = !it.isVisible && isDismissed != it.playlistIndex,
                        contentResource = nextContentResource,
                        progress = Pair(
                            remainingSeconds(it)?.roundToInt() ?: 0,
                            configurationHolder.value.nextVideoTeaserDuration
                        )
                    )
                }
        }

        // Play the next video automatically once no time is left
        scope.launch {
            // distinctUntilChanged makes the zero case fire once per approach to the end; for
            // example, position 99.6 of 100.0 gives 0.4, which rounds to 0.
            controlsViewModel.flow
                .filter { it.nowPlaying != null && it.isReadyForPlayback && shouldShowTeaser(it) }
                .map { remainingSeconds(it)?.roundToInt() }
                .distinctUntilChanged()
                .collect {
                    when (it) {
                        // This fires when the remaining time rounds to 0.
                        0 -> {
                            // The next video is resolved from the latest controls value, because
                            // the mapped stream carries only the rounded seconds.
                            val nextVideo =
                                getNextVideo(controlsViewModel.flow.value) ?: return@collect
                            val player = viewPlayerHolder.player ?: return@collect

                            if (adapter::class.java != NextVideoTeaserAdapter::class.java) {
                                controlsViewModel.dispatch(ControlsAction.TrackNextVideoTeaser(true))
                            }

                            adapter.playNext(nextVideo, player, true)
                        }
                    }
                }
        }
    }

    override fun stop() {
        // Only the children are cancelled, so the scope stays active and start() can launch the
        // collectors again.
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Returns true if the next video teaser animation would show and therefore should be drawn.
     */
    private fun shouldShowTeaser(uiState: UiState): Boolean {
        // Without a position or duration the teaser never shows, and the other checks are skipped.
        val left = remainingSeconds(uiState) ?: return false

        // if we are below the given threshold, return true
        return left < configurationHolder.value.nextVideoTeaserDuration
    }

    private suspend fun getNextVideo(uiState: ControlsState) =
        adapter.provideNextContentResource(uiState)

    /**
     * Get the number of remaining seconds from the current position or null, if not in a video
     */
    private fun remainingSeconds(uiState: UiState): Double? {
        with(uiState) {
            val position = position ?: return null
            val duration = duration ?: return null

            // For example, duration 120.0 and position 112.5 give 7.5 seconds.
            return duration - position
        }
    }
}
