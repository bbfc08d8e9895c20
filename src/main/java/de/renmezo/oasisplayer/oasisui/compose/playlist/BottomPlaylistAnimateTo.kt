package de.renmezo.oasisplayer.oasisui.compose.playlist

import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.PanelStateEnum
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.SwipeableState

/**
 * Must be called from a coroutine. It suspends for as long as swipeAbleState.animateTo does.
 */
internal suspend fun animatePanelTo(
    swipeAbleState: SwipeableState<PanelStateEnum>,
    panelStateEnum: PanelStateEnum,
) {
    swipeAbleState.animateTo(panelStateEnum)
}
