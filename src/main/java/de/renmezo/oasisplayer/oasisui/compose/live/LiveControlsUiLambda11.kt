/*
 * Composes LiveControlsUi with visible controls for one content item, in the pause state, with the
 * seek bar and action bar both shown.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * LiveControlsUiLambda10 fills the action bar slot.
 */
@Composable
fun LiveControlsUiLambda11() {
    // currentEmitIndex 0 points at the only entry in emits. The slot lambda needs a RowScope
    // receiver because LiveControlsUiLambda10 is declared as a RowScope extension.
    LiveControlsUi(
        controlsState = ControlsState(visible = true, UiStateData(
            emits = listOf(
                ContentResource(title = "title", subTitle = "subtitle")
            ),
            showSeekBar = true,
            showActionBar = true,
            currentEmitIndex = 0
        )),
        playPauseState = PlayPauseState.ShowPause,
        actionBar = { LiveControlsUiLambda10() }
    )
}
