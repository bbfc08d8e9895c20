/*
 * Builds the seek preview thumbnail state and keeps the thumbnail fetcher aimed at the playing
 * item's thumbnails. The flow turns each new seeking position into an on-screen x coordinate plus
 * a fetched bitmap. start collects controls state to update the fetcher's url, and stop cancels
 * that collection. No thumbnail appears until horizontalRangeOnScreenSupplier is set.
 */
package de.renmezo.oasisplayer.oasisui.seekbar

import de.renmezo.oasisplayer.oasisui.Restartable
import de.renmezo.oasisplayer.oasisui.ThumbnailFetcher
import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.nowPlaying
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ThumbnailViewModel(
    private val controlsViewModel: ControlsViewModel,
    private val seekbarViewModel: SeekbarViewModel,
    private val scope: CoroutineScope = MainScope(),
    internal val thumbnailFetcher: ThumbnailFetcher = VttThumbnailFetcher()
) : ViewModel<Void, ThumbnailState>, Restartable {

    /**
     * Returns the seekbar's (minX, maxX) on screen and is read on each seek update, so it may
     * change between updates.
     */
    var horizontalRangeOnScreenSupplier: (() -> Pair<Int, Int>)? = null

    /**
     * Only changes to seeking or head position pass, and mapLatest cancels a still-running fetch
     * when a newer position arrives.
     */
    override val flow: Flow<ThumbnailState> = seekbarViewModel.flow
        .distinctUntilChanged { old, it ->
            (old.isUserSeeking == it.isUserSeeking) &&
                    (old.seekHeadPositionMillis == it.seekHeadPositionMillis)
        }
        .mapLatest { seekbarState ->
            val horizontalRangeOnScreenSupplier = horizontalRangeOnScreenSupplier
            // Copied to a local so the null check holds through the call below.
            if (!seekbarState.isUserSeeking || horizontalRangeOnScreenSupplier == null) return@mapLatest EMPTY_STATE

            val (viewMinX, viewMaxX) = horizontalRangeOnScreenSupplier()

            // Map the seek head position proportionally onto the on-screen range of the seekbar
            val thumbnailX = ((seekbarState.seekHeadPositionMillis * 1.0f / (seekbarState.durationMillis)) * (viewMaxX - viewMinX)).toInt() + (viewMinX)
            // Head millis divided by 1000, so 90000 gives 90.0, which is used both as the position
            // and for the fetch.
            val thumbnailPositionMillis = seekbarState.seekHeadPositionMillis / 1000.0

            ThumbnailState(
                position = thumbnailPositionMillis,
                screenXPosition = thumbnailX,
                bitmap = thumbnailFetcher.getThumbnail(thumbnailPositionMillis)
            )
        }

    override fun start() {
        scope.launch {
            // Emits only when the first thumbnail url changes, and onEach sets the fetcher's url
            // before the fetch below.
            controlsViewModel.flow
                .distinctUntilChangedBy(::getCurrentThumbnailsUrl)
                .onEach {
                    thumbnailFetcher.url = getCurrentThumbnailsUrl(it)
                }
                .collectLatest {
                    // The result is discarded, and the fetch uses the current playback position,
                    // or 0.0 when it is unknown.
                    thumbnailFetcher.getThumbnail(it.position ?: 0.0)
                }
        }
    }

    override fun stop() {
        // Cancels only the launched children, so the scope stays usable and start can run again.
        scope.coroutineContext.cancelChildren()
    }

    override fun dispatch(action: Void) {
    }

    internal fun getCurrentThumbnailsUrl(controlsState: ControlsState): String? {
        return controlsState.nowPlaying?.thumbnails?.firstOrNull()?.url
    }
}
