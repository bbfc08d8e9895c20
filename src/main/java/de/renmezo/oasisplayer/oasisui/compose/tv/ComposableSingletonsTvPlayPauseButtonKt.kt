/*
 * Provides one composable lambda for each of the states ShowPlay, ShowPause and ShowLoading, each
 * rendering TvPlayPauseButton fixed in that state.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState

/**
 * INTERNAL compose hook.
 */
object `ComposableSingletons$TvPlayPauseButtonKt` {
  internal val `lambda-1`: @Composable () -> Unit = { TvPlayPauseButton(tvPlayPauseState = TvPlayPauseState.ShowPlay) }

   internal val `lambda-2`: @Composable () -> Unit = { TvPlayPauseButton(tvPlayPauseState = TvPlayPauseState.ShowPause) }

   internal val `lambda-3`: @Composable () -> Unit = { TvPlayPauseButton(tvPlayPauseState = TvPlayPauseState.ShowLoading) }
}
