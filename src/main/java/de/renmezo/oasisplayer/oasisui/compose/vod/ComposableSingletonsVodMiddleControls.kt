/*
 * Holds six composable lambdas: four draw the skip-previous, skip-next, jump-back and jump-forward
 * icons, and two render VodMiddleControls with fixed sample states. Each icon fills the space its
 * parent gives it and has no content description. The two VodMiddleControls samples share the same
 * play/pause and playlist values and differ in the other arguments they pass. Every lambda is an
 * internal var, so code in the same module can reassign it.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.vod.PlaylistState
import de.renmezo.oasisplayer.widget.control.PlayPauseState

object `ComposableSingletons$VodMiddleControlsKt` {
  /**
   * Color.Unspecified turns off tinting, so the drawable keeps its own colors instead of taking
   * the default content color.
   */
  internal var lambda_1: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.ic_skip_previous),
      contentDescription = null,
      modifier = Modifier.fillMaxSize(),
      tint = Color.Unspecified
    )
  }

  internal var lambda_2: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.ic_skip_next),
      contentDescription = null,
      modifier = Modifier.fillMaxSize(),
      tint = Color.Unspecified
    )
  }

  internal var lambda_3: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.ic_jump_back),
      contentDescription = null,
      modifier = Modifier.fillMaxSize(),
      tint = Color.Unspecified
    )
  }

  internal var lambda_4: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.ic_jump_for),
      contentDescription = null,
      modifier = Modifier.fillMaxSize(),
      tint = Color.Unspecified
    )
  }

  /**
   * Passes only cast info text, so isLoading, position and duration take their default values.
   */
  internal var lambda_5: @Composable () -> Unit = {
    VodMiddleControls(
      playPauseState = PlayPauseState.ShowPlay,
      playlistState = PlaylistState(true, true, false),
      castInfoText = "Cast info text example"
    )
  }

  /**
   * Position 12.0 against a duration of 60.0 is one fifth of the way through.
   */
  internal var lambda_6: @Composable () -> Unit = {
    VodMiddleControls(
      playPauseState = PlayPauseState.ShowPlay,
      playlistState = PlaylistState(true, true, false),
      isLoading = false,
      position = 12.0,
      duration = 60.0
    )
  }
}
