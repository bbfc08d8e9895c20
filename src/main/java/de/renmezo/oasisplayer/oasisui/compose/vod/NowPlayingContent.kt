package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import de.renmezo.oasisplayer.oasisui.compose.tv.NowPlayingTvUi
import de.renmezo.oasisplayer.oasisui.controls.ControlsState

/**
 * Row content showing a [NowPlayingTvUi] for the given [controlsState].
 */
internal fun NowPlayingContent(controlsState: ControlsState): @Composable RowScope.() -> Unit = {
    NowPlayingTvUi(controlsState)
}
