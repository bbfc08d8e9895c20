package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import de.renmezo.oasisplayer.oasisui.compose.tv.NowPlayingTvUi
import de.renmezo.oasisplayer.oasisui.controls.ControlsState

/**
 * TV slot showing what is currently playing, via [NowPlayingTvUi].
 */
@Composable
internal fun RowScope.NowPlayingTvContent(
    state: ControlsState,
) {
    // Passes the whole ControlsState through; this slot adds no layout of its own.
    NowPlayingTvUi(controlsState = state)
}
