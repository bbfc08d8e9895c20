/*
 * Moves the playlist panel between its states: a suspending helper animates the SwipeableState to
 * a target, and a toggle picks the opposite target and passes it to a callback.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist

import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.PanelStateEnum
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.SwipeableState

/**
 * Suspends, so it must be called from a coroutine.
 */
internal suspend fun animatePanelTo(
    swipeAbleState: SwipeableState<PanelStateEnum>,
    panelStateEnum: PanelStateEnum,
) {
    swipeAbleState.animateTo(panelStateEnum)
}

/** A tap on the collapsed panel expands it; any other tap collapses it. */
internal fun bottomPlaylistExpandOrCollapse(
    swipeAbleState: SwipeableState<PanelStateEnum>,
    animateTo: (PanelStateEnum) -> Unit,
) {
    animateTo(if (swipeAbleState.currentValue == PanelStateEnum.COLLAPSED) PanelStateEnum.EXPANDED else PanelStateEnum.COLLAPSED)
}
