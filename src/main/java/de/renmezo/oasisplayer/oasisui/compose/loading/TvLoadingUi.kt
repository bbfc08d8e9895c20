/*
 * Draws the TV loading state: only the middle controls in their loading form. There is no
 * fullscreen button and no controls callback.
 */
package de.renmezo.oasisplayer.oasisui.compose.loading

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.oasisui.compose.vod.VodMiddleControls
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.widget.control.PlayPauseState

@Composable
fun TvLoadingUi(
    bottomContainerMargin: Dp = 0.dp
) {
    val dimensions = LocalDimensions.current
    // The padding sum matches LoadingUi's, so with the same margin both variants place the loading
    // controls at the same height.
    VodMiddleControls(
        Modifier.padding(bottom = bottomContainerMargin + dimensions.oasisTimelineBottomPadding),
        PlayPauseState.ShowLoading
    )
}

@Preview
@Composable
fun TvLoadingUiPreview() {
    TvLoadingUi()
}
