package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.FullscreenButton
import de.renmezo.oasisplayer.oasisui.compose.TimestampUi

internal object ComposableSingletonsLiveControls {
    val lambda_1: @Composable RowScope.() -> Unit = {}
    val lambda_2: @Composable RowScope.() -> Unit = {}
    val lambda_3: @Composable BoxScope.() -> Unit = {}
    /**
     * Seek bar at 7 of 10, so 70% progress.
     */
    val lambda_4: @Composable RowScope.() -> Unit = {
        LiveSeekBar(progress = 7f, maxProgress = 10f)
    }
    val lambda_5: @Composable RowScope.() -> Unit = {
        TimestampUi(
            position = " 01:00 ",
            duration = "/ 5:00",
            playingNow = "   title - subtitle"
        )
    }
    val lambda_6: @Composable BoxScope.() -> Unit = {
        FullscreenButton(
            isFullscreen = true,
            iconSize = dimensionResource(id = R.dimen.fullscreen_icon_size)
        )
    }
    /**
     * Combines the seek bar, timestamp and fullscreen slots above into one LiveControls, spaced by
     * 10 dp.
     */
    val lambda_7: @Composable () -> Unit = {
        LiveControls(
            seekBar = lambda_4,
            timeStampAndProgram = lambda_5,
            fullScreenControls = lambda_6,
            spacer = 10.dp,
        )
    }
    /**
     * Progress equals maxProgress, so the bar is full.
     */
    val lambda_8: @Composable RowScope.() -> Unit = {
        LiveSeekBar(
            progress = 10f,
            maxProgress = 10f,
            isAtLiveEdge = true
        )
    }
    /**
     * Live-edge case: the seek bar slot and LiveControls both get isAtLiveEdge = true, and the
     * other slots are left unset.
     */
    val lambda_9: @Composable () -> Unit = {
        LiveControls(
            seekBar = lambda_8,
            isAtLiveEdge = true,
            spacer = 10.dp
        )
    }
}
