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
        LiveSeekBar(progressSecsFloat = 7f, durationSecsFloat = 10f)
    }
    val lambda_5: @Composable RowScope.() -> Unit = {
        TimestampUi(
            leftText = " 01:00 ",
            centerText = "/ 5:00",
            rightText = "   title - subtitle"
        )
    }
    val lambda_6: @Composable BoxScope.() -> Unit = {
        FullscreenButton(
            isFullscreen = true,
            fullscreenIconSize = dimensionResource(id = R.dimen.fullscreen_icon_size)
        )
    }
    /**
     * Combines the seek bar, timestamp and fullscreen slots above into one LiveControls, lifted
     * 10 dp off the bottom.
     */
    val lambda_7: @Composable () -> Unit = {
        LiveControls(
            progressBarContent = lambda_4,
            timestampContent = lambda_5,
            fullscreenButtonContent = lambda_6,
            bottomContainerMargin = 10.dp,
        )
    }
    /**
     * Progress equals the duration, so the bar is full.
     */
    val lambda_8: @Composable RowScope.() -> Unit = {
        LiveSeekBar(
            progressSecsFloat = 10f,
            durationSecsFloat = 10f
        )
    }
    /**
     * Live-edge case: only the seek bar slot is set, to lambda_8's full bar; the others stay empty.
     */
    val lambda_9: @Composable () -> Unit = {
        LiveControls(
            progressBarContent = lambda_8,
            bottomContainerMargin = 10.dp
        )
    }
}
