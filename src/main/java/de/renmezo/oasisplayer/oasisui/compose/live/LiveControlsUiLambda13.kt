/*
 * Composes LiveControlsUi in the play state for one content item, with the action bar shown and
 * the slot filled by LiveControlsUiLambda12.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.PlayPauseState

@Composable
fun LiveControlsUiLambda13() {
    // Unlike LiveControlsUiLambda11, this state leaves showSeekBar and isSeekable at their
    // defaults and sets offset to 10000L instead.
    LiveControlsUi(
        controlsState = ControlsState(visible = true, UiStateData(
            emits = listOf(
                ContentResource(title = "title", subTitle = "subtitle")
            ),
            showActionBar = true,
            currentEmitIndex = 0,
            offset = 10000L
        ),
        ),
        playPauseState = PlayPauseState.ShowPlay,
        actionBar = { LiveControlsUiLambda12() }
    )
}
