/*
 * Holds ready-made composable lambdas that draw sample audio controls with one playlist entry and
 * the pause button shown. Two lambdas build a visible action bar with only a share item, and two
 * others render AudioControlsUi, each using one of those bars as its action bar content.
 */
package de.renmezo.oasisplayer.oasisui.compose.audio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * Each lambda is created once as an object property, so callers reuse the same instance instead of
 * building a new one on each composition.
 */
internal object ComposableSingletonsAudioControlsUiKt {
  /**
   * Draws nothing in its row.
   */
  internal val lambda1: @Composable RowScope.() -> Unit = {  }

  /**
   * The only menu entry is ShareMenuItem, and RecommendationState is given false.
   */
  internal val lambda2: @Composable RowScope.() -> Unit = {
      ActionBar(ActionBarState(isVisible = true, menuItems = listOf(ActionMenuItem.ShareMenuItem)), RecommendationState(false))
  }

  /**
   * The playlist has one item, so playlistIndex 0 is its only valid index.
   */
  internal val lambda3: @Composable () -> Unit = {
      AudioControlsUi(state = ControlsState(isVisible = true, underlying = UiStateData(playlist = listOf(ContentResource(title = "title", subtitle = "subtitle")), playlistIndex = 0)), playPauseState = PlayPauseState.ShowPause, actionBarContent = lambda2)
  }

  /**
   * Builds the same action bar as lambda2 as a separate instance, for lambda5.
   */
  internal val lambda4: @Composable RowScope.() -> Unit = {
      ActionBar(ActionBarState(isVisible = true, menuItems = listOf(ActionMenuItem.ShareMenuItem)), RecommendationState(false))
  }

  /**
   * Same state as lambda3, with lambda4's action bar.
   */
  internal val lambda5: @Composable () -> Unit = {
      AudioControlsUi(state = ControlsState(isVisible = true, underlying = UiStateData(playlist = listOf(ContentResource(title = "title", subtitle = "subtitle")), playlistIndex = 0)), playPauseState = PlayPauseState.ShowPause, actionBarContent = lambda4)
  }
}
