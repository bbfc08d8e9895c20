/*
 * Holds ready-made composable lambdas that build ControlsUi from fixed sample data in two layouts.
 * Small lambdas each render one control with hard-coded values. The AdControls lambdas take those
 * small lambdas as slots, and the two top-level lambdas pass the results into ControlsUi's content
 * slots. One layout uses the action bar, PlayPauseButton and ad controls with a fullscreen button.
 * The other uses the TV now-playing panel, TvPlayPauseButton and ad controls without one. Each
 * lambda is stored once in a val, so every caller gets the same instance.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.compose.ad.AdControls
import de.renmezo.oasisplayer.oasisui.compose.ad.AdSeekBar
import de.renmezo.oasisplayer.oasisui.compose.tv.NowPlayingTvUi
import de.renmezo.oasisplayer.oasisui.compose.tv.TvPlayPauseButton
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.widget.control.PlayPauseState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState

// Shared composable content used by the ControlsUi previews.
internal object `ComposableSingletons$ControlsUiKt` {
  /**
   * These four RowScope lambdas have empty bodies and render nothing when invoked.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = {
  }
  internal val lambda_2: @Composable RowScope.() -> Unit = {
  }
  internal val lambda_3: @Composable RowScope.() -> Unit = {
  }
  internal val lambda_4: @Composable RowScope.() -> Unit = {
  }
  /**
   * Both states are built from positional booleans, so what each flag controls is defined in
   * ActionBarState and RecommendationState.
   */
  internal val lambda_5: @Composable RowScope.() -> Unit = {
    ActionBar(
      ActionBarState(true),
      RecommendationState(false),
    )
  }
  internal val lambda_6: @Composable RowScope.() -> Unit = {
    PlayPauseButton(
      state = PlayPauseState.Hidden,
    )
  }
  /**
   * The sample ad progress of 38 against a max of 45 gives a ratio of about 0.84.
   */
  internal val lambda_7: @Composable RowScope.() -> Unit = {
    AdSeekBar(
      progress = 38.0f,
      max = 45.0f,
    )
  }
  /**
   * This label is static text; its times are not derived from the seek bar values beside it.
   */
  internal val lambda_8: @Composable RowScope.() -> Unit = {
    Text(
      text = "38:12 / 45:38 Irgendwas mit Tim und Ben",
      color = Color.White,
    )
  }
  /**
   * The scope is BoxScope rather than RowScope because AdControls' fullscreenButton slot expects
   * it. The button is shown disabled at a fixed 48 dp.
   */
  internal val lambda_9: @Composable BoxScope.() -> Unit = {
    FullscreenButton(
      iconSize = 48.dp,
      isEnabled = false,
    )
  }
  /**
   * The three preceding lambdas fill the AdControls slots, so editing any of them changes this
   * composition too.
   */
  internal val lambda_10: @Composable RowScope.() -> Unit = {
    AdControls(
      seekbar = lambda_7,
      timeInfo = lambda_8,
      fullscreenButton = lambda_9,
    )
  }
  /**
   * This layout is built from the non-TV controls: the action bar, a hidden play/pause button and
   * ad controls with all three slots filled.
   */
  internal val lambda_11: @Composable () -> Unit = {
    ControlsUi(
      actionBarContent = lambda_5,
      playPauseContent = lambda_6,
      adControlsContent = lambda_10,
    )
  }
  /**
   * ControlsState has show and showNowPlaying set to true and a recommendation list with exactly
   * one placeholder ContentResource. adPlayCount is 0.
   */
  internal val lambda_12: @Composable RowScope.() -> Unit = {
    NowPlayingTvUi(
      state = ControlsState(
        show = true,
        uiState = UiStateData(
          showNowPlaying = true,
          recommendationList = listOf(
              ContentResource(
                title = "title",
                subtitle = "subtitle",
              ),
          ),
          adPlayCount = 0,
        ),
      ),
    )
  }
  internal val lambda_13: @Composable RowScope.() -> Unit = {
    TvPlayPauseButton(
      state = TvPlayPauseState.Hidden,
    )
  }
  /**
   * These repeat the values of lambda_7 and lambda_8 as separate instances for the TV layout.
   */
  internal val lambda_14: @Composable RowScope.() -> Unit = {
    AdSeekBar(
      progress = 38.0f,
      max = 45.0f,
    )
  }
  internal val lambda_15: @Composable RowScope.() -> Unit = {
    Text(
      text = "38:12 / 45:38 Irgendwas mit Tim und Ben",
      color = Color.White,
    )
  }
  /**
   * No fullscreenButton is passed, so that AdControls parameter keeps its default.
   */
  internal val lambda_16: @Composable RowScope.() -> Unit = {
    AdControls(
      seekbar = lambda_14,
      timeInfo = lambda_15,
    )
  }
  /**
   * The TV layout fills nowPlayingContent instead of actionBarContent, which keeps its default.
   */
  internal val lambda_17: @Composable () -> Unit = {
    ControlsUi(
      nowPlayingContent = lambda_12,
      playPauseContent = lambda_13,
      adControlsContent = lambda_16,
    )
  }
}
