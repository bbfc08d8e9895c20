/*
 * Sets a ProgressBar from the live timeshift: max is the seekable range length and progress is
 * that length minus the timeshift.
 */
@file:JvmName("LiveUiViewKt")

package de.renmezo.oasisplayer.oasisui.live

import android.widget.ProgressBar
import de.renmezo.oasisplayer.oasisui.UiState

fun ProgressBar.updateLiveProgress(uiState: UiState) {
    val relativePosition = uiState.timeshift ?: return
    val seekableRange = uiState.seekableRange
    val timeshiftLength = seekableRange.last - seekableRange.first
    // For example, range 1000..61000 with timeshift 10000 gives max 60000 and progress 50000.
    val relativeProgress = (timeshiftLength - relativePosition)
    max = timeshiftLength.toInt()
    progress = relativeProgress.toInt()
}
