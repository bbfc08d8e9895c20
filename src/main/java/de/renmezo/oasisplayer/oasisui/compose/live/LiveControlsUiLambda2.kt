/*
 * Composes LiveControlsUi with visible controls for one content item, in the pause state, with a
 * seekable seek bar and the action bar shown. LiveControlsUiLambda16 fills the slot.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.PlayPauseState

@Composable
fun LiveControlsUiLambda2() {
    // No config is passed, so LiveControlsUi falls back to its parameter default. isSeekable =
    // true is the only state field that differs from LiveControlsUiLambda11.
    LiveControlsUi(
        controlsState = ControlsState(visible = true, UiStateData(
            emits = listOf(
                ContentResource(title = "title", subTitle = "subtitle")
            ),
            showSeekBar = true,
            isSeekable = true,
            showActionBar = true,
            currentEmitIndex = 0
        )),
        playPauseState = PlayPauseState.ShowPause,
        actionBar = { LiveControlsUiLambda16() }
    )
}
