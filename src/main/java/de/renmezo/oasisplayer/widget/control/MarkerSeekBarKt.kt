/*
 * Copies a SeekbarState onto the seek bar, setting max before progress; progress stays put while
 * the user drags, but follows the seek head when seeking by key.
 */
package de.renmezo.oasisplayer.widget.control

import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarState

internal fun MarkerSeekBar.render(state: SeekbarState) {
    max = state.durationMillis.toInt()
    if (!state.isUserSeeking) {
        setProgress(state.progressMillis.toInt(), false)
    } else if (state.isUserSeekingByKey) {
        setProgress(state.seekHeadPositionMillis.toInt(), false)
    }
    secondaryProgress = state.bufferProgressMillis.toInt()
    markers = state.adRollMarkers
}
