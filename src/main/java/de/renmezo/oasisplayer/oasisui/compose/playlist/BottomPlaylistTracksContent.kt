/*
 * Builds the focusable TV version of the playlist row, where the border follows the focused track
 * rather than the playing one. Two caller-owned int states carry focus across the panel:
 * focusedTrackIndex names the focused track, and previousFocusedTrackIndex remembers which track
 * to return to, with -1 meaning none. Up or Back collapses the panel, saves the focused index and
 * calls requestSliderFocus. When focus comes back, the saved index is restored once and then
 * cleared.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist

import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.tv.foundation.lazy.list.TvLazyListScope

import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.PanelStateEnum
import de.renmezo.oasisplayer.oasisui.compose.vod.TeaserElement
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.teaser.Teaser

internal fun TvLazyListScope.bottomPlaylistTracks(
    controlsState: ControlsState,
    trackFocusRequester: FocusRequester,
    previousFocusedTrackIndex: MutableIntState,
    focusedTrackIndex: MutableIntState,
    animateTo: (PanelStateEnum) -> Unit,
    controlsPublisher: (ControlsAction) -> Unit,
    sliderFocusRequester: FocusRequester,
    focusManager: FocusManager
) {
    val playlist = controlsState.playlist
    // Keys are position-based here too, so an entry's item identity follows its index.
    items(playlist.size, null, PlaylistItemContentType(playlist)) { index ->
        val resource = playlist[index]
        // A remembered track focus wins over the currently playing index.
        val focusTargetIndex = if (previousFocusedTrackIndex.intValue != -1) {
            previousFocusedTrackIndex.intValue
        } else {
            controlsState.playlistIndex
        }
        // Only the item at focusTargetIndex carries trackFocusRequester, so a focus request lands
        // there; with a saved index 3 and playing index 1, it lands on track 3.
        TeaserElement(
            (if (focusTargetIndex == index) Modifier.focusRequester(trackFocusRequester) else Modifier)
                .onKeyEvent {
                    // Keys act only on press, and only in the item that focusedTrackIndex names.
                    if (it.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && focusedTrackIndex.intValue == index) {
                        when (it.key) {
                            Key.DirectionLeft -> focusManager.moveFocus(FocusDirection.Left)
                            Key.DirectionRight -> focusManager.moveFocus(FocusDirection.Right)
                            Key.DirectionDown -> animateTo(PanelStateEnum.EXPANDED)
                            Key.Back, Key.DirectionUp -> {
                                animateTo(PanelStateEnum.COLLAPSED)
                                // The index is saved before focus leaves the row, so the next
                                // focus request through trackFocusRequester returns to this track.
                                previousFocusedTrackIndex.intValue = focusedTrackIndex.intValue
                                requestSliderFocus(sliderFocusRequester)
                            }
                        }
                    }
                    // Every key event is reported as consumed, matched or not, so left and right
                    // movement comes only from the moveFocus calls above.
                    true
                }
                .onFocusChanged {
                    if (it.hasFocus || it.isFocused) {
                        // On a return, the saved index is copied and reset to -1; with 3 saved,
                        // focusedTrackIndex becomes 3 and later recompositions target the playing
                        // index again.
                        if (previousFocusedTrackIndex.intValue != -1) {
                            focusedTrackIndex.intValue = previousFocusedTrackIndex.intValue
                            previousFocusedTrackIndex.intValue = -1
                        } else {
                            // Ordinary focus moves just record this item; selecting it skips
                            // without saving an index.
                            focusedTrackIndex.intValue = index
                        }
                    }
                },
            Teaser.fromContentResource(resource),
            false,
            false,
            useBorder = focusedTrackIndex.intValue == index,
            publisher = {
                animateTo(PanelStateEnum.COLLAPSED)
                controlsPublisher(ControlsAction.SkipToPlaylistIndex(index))
                requestSliderFocus(sliderFocusRequester)
            }
        )
    }
}
