/*
 * Composes LiveControlsUi in the pause state for one content item, with the seek bar and action
 * bar shown and isSeekable set. It also passes a Configuration that sets
 * shouldDisplayTitleOnlyAfterTogglingControls to true.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.PlayPauseState

@Composable
fun LiveControlsUiLambda15() {
    // Apart from config and the slot composable, LiveControlsUiLambda14, these inputs match
    // LiveControlsUiLambda2, so the two differ only in configuration.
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
        actionBar = { LiveControlsUiLambda14() },
        config = OasisControlsView.Configuration(shouldDisplayTitleOnlyAfterTogglingControls = true)
    )
}
