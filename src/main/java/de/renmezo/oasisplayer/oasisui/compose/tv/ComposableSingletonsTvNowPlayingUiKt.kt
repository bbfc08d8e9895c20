/*
 * Supplies three fixed composable lambdas that render NowPlayingTvUi from a ControlsState wrapping
 * a one-entry playlist with playlistIndex 0. The lambdas differ only in which text fields that
 * single ContentResource carries: title and subtitle, title only, or subtitle only.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.player_api.ContentResource

/**
 * INTERNAL compose hook.
 */
object `ComposableSingletons$TvNowPlayingUiKt` {
  internal val `lambda-1`: @Composable () -> Unit = {
      NowPlayingTvUi(ControlsState(true, UiStateData(
          playlist = listOf(ContentResource(title = "title", subtitle = "subtitle")),
          playlistIndex = 0
      )))
    }

   internal val `lambda-2`: @Composable () -> Unit = {
      NowPlayingTvUi(ControlsState(true, UiStateData(
          playlist = listOf(ContentResource(title = "title")),
          playlistIndex = 0
      )))
    }

   internal val `lambda-3`: @Composable () -> Unit = {
      NowPlayingTvUi(ControlsState(true, UiStateData(
          playlist = listOf(ContentResource(subtitle = "subtitle")),
          playlistIndex = 0
      )))
    }
}
