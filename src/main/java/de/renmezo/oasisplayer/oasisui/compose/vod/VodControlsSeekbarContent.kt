/*
 * Renders the VOD seek bar only when both position and duration are present and no ad is playing,
 * choosing the touch bar or the TV bar. On TV it builds two callbacks: one for slider focus
 * changes and one for selecting the bar, which goes through TvPlayPauseToggleHandler. Both are
 * remembered so they are reused across recompositions until one of their inputs changes. The TV
 * bar also gets the thumbnail preview position, the seek head position, whether the bottom
 * playlist shows, and three focus requesters.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.compose.tv.TvVodSeekBar
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarActions
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction

internal class VodControlsSeekbarContent(
    private val controlsState: ControlsState,
    private val isTv: Boolean,
    private val seekbarPublisher: (SeekbarActions) -> Unit,
    private val thumbnailState: ThumbnailState,
    private val seekHeadPositionMillis: Long,
    private val isUserSeeking: Boolean,
    private val showBottomPlaylist: Boolean,
    private val focusedComposableState: MutableState<FocusedComposable>,
    private val isVisible: Boolean,
    private val controlsPublisher: (ControlsAction) -> Unit,
    private val tvPlayPausePublisher: (TvPlayPauseAction) -> Unit,
    private val tvPlayPauseToggleState: MutableState<Triple<Boolean, Boolean, Boolean>>,
    private val initialToggleState: Triple<Boolean, Boolean, Boolean>,
    private val sliderFocusRequester: FocusRequester,
    private val tvActionBarFocusRequester: FocusRequester,
    private val bottomFocusRequester: FocusRequester,
) {

    @Composable
    operator fun RowScope.invoke() {
        // A null position or duration skips the seek bar entirely, and so does an ad playing.
        val positionSeconds = controlsState.position?.toFloat()
        val durationSeconds = controlsState.duration?.toFloat()
        if (positionSeconds != null && durationSeconds != null && !controlsState.isAd) {
            if (!isTv) {
                VodSeekBar(
                    progressSecsFloat = positionSeconds,
                    durationSecsFloat = durationSeconds,
                    adRollMarkers = controlsState.adRollMarkers,
                    bufferedTimeRanges = controlsState.bufferedTimeRanges,
                    publisher = seekbarPublisher,
                )
            } else {
                // The keys include isVisible because VodControlsFocusCallback keeps the value it
                // was constructed with. Without a new instance after visibility flips, the
                // callback would decide whether to publish Show using a stale flag.
                val onSliderFocusChanged = remember(focusedComposableState, isVisible, controlsPublisher) {
                    VodControlsFocusCallback(isVisible, controlsPublisher, focusedComposableState)
                }
                // Every argument passed to TvPlayPauseToggleHandler is also a remember key. A
                // change in any of them therefore builds a new handler instead of reusing one made
                // with old values.
                val onIsPausedToggled = remember(
                    tvPlayPausePublisher,
                    tvPlayPauseToggleState,
                    initialToggleState,
                    isVisible,
                    controlsPublisher,
                ) {
                    TvPlayPauseToggleHandler(
                        tvPlayPausePublisher = tvPlayPausePublisher,
                        initialToggleState = initialToggleState,
                        isVisible = isVisible,
                        controlsPublisher = controlsPublisher,
                        tvPlayPauseToggleStateDelegate = tvPlayPauseToggleState,
                    )
                }
                // Mind the units: progress and duration are Float seconds, thumbnailPosition comes
                // from thumbnailState.position, and seekHeadPosition is in milliseconds.
                TvVodSeekBar(
                    progressSecsFloat = positionSeconds,
                    durationSecsFloat = durationSeconds,
                    thumbnailPosition = thumbnailState.position.toFloat(),
                    seekHeadPosition = seekHeadPositionMillis,
                    isUserSeeking = isUserSeeking,
                    adRollMarkers = controlsState.adRollMarkers,
                    showBottomPlaylist = showBottomPlaylist,
                    bufferedTimeRanges = controlsState.bufferedTimeRanges,
                    publisher = seekbarPublisher,
                    focusUpdater = onSliderFocusChanged,
                    onSeekBarSelectedTv = onIsPausedToggled,
                    sliderFocusRequester = sliderFocusRequester,
                    tvActionBarFocusRequester = tvActionBarFocusRequester,
                    bottomFocusRequester = bottomFocusRequester,
                )
            }
        }
    }
}
