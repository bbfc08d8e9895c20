/*
 * Holds ready-made composable lambdas as fields of one object, so each is created once when the
 * object is initialised and then reused. One draws a full-screen overlay with an icon and a
 * centred label. Four call JumpControls with fixed JumpControlsState flag combinations, and
 * lambda_1 is taken from jumpControlsLambda1.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsState

object `ComposableSingletons$JumpControlsKt` {
  internal val lambda_1: @Composable() AnimatedVisibilityScope.() -> Unit =
      jumpControlsLambda1()

  // Overlay shown while skipping forward
  internal val lambda_2: @Composable() AnimatedVisibilityScope.() -> Unit =
      @Composable
  fun AnimatedVisibilityScope.() {
    // Fills the whole available area with the skip_background colour and centres the children
    // vertically; both children take the full width, so the Start alignment has no visible effect.
    Column(
      modifier = Modifier.fillMaxSize().background(color = colorResource(R.color.skip_background)),
      horizontalAlignment = Alignment.Start,
      verticalArrangement = Arrangement.Center
    ) {
      // Color.Unspecified draws the drawable in its own colours instead of tinting it, and a null
      // contentDescription gives accessibility services no text for the icon.
      Icon(painter = painterResource(R.drawable.ic_jump_for), contentDescription = null,
          modifier = Modifier.fillMaxWidth(), tint = Color.Unspecified)
      // The skip_seconds string is formatted with 15 as its argument, so the amount shown is fixed
      // here and is not read from any state.
      Text(stringResource(R.string.skip_seconds, 15L), modifier = Modifier.fillMaxWidth(),
          style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary,
          textAlign = TextAlign.Center)
    }
  }
  /**
   * isVisible is not passed, so visibility falls to the JumpControlsState default while both skip
   * directions are enabled.
   */
  internal val lambda_3: @Composable() () -> Unit = @Composable
  fun() {
    JumpControls(JumpControlsState(canSkipBack=true, canSkipForward=true))
  }
  internal val lambda_4: @Composable() () -> Unit = @Composable
  fun() {
    // canSkipForward is left at its default, unlike the other combinations that set it explicitly.
    JumpControls(JumpControlsState(canSkipBack=true, isVisible=true))
  }
  internal val lambda_5: @Composable() () -> Unit = @Composable
  fun() {
    JumpControls(JumpControlsState(canSkipBack=true, canSkipForward=true, isVisible=true))
  }
  internal val lambda_6: @Composable() () -> Unit = @Composable
  fun() {
    // Only back skipping is turned off, which gives a visible control with one direction
    // unavailable.
    JumpControls(JumpControlsState(canSkipBack=false, canSkipForward=true, isVisible=true))
  }
}
