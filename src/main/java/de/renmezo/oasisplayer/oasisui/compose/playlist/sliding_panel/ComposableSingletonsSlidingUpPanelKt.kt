/*
 * Holds composable lambdas as object-level singletons: an empty content slot, gray half-height
 * boxes and two SlidingUpPanel setups that differ only in their starting state. Each panel setup
 * passes the same state to initialPanelState and to the SwipeableState. Each also passes a block
 * that sets both offset ratios and screenHeight.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Because each lambda is a val in an object, it is created once and then reused.
 */
object ComposableSingletonsSlidingUpPanelKt {

  /**
   * Draws nothing, for slots that must stay empty.
   */
  internal val lambda_1: @Composable BoxScope.() -> Unit = { }

  /**
   * Fills the full width and half of the available height.
   */
  internal val lambda_2:@Composable  BoxScope.() -> Unit = {
    Box(
      Modifier
        .fillMaxWidth()
        .fillMaxHeight(0.5f)
        .background(Color.Gray))
  }

  /**
   * Starts collapsed, with initialPanelState and the SwipeableState initial value kept equal. With
   * screenHeight 607, the collapsed offset is 607 * 0.84 = 509.88 and the expanded offset is 607 *
   * 0.05 = 30.35.
   */
  internal val lambda_3: @Composable () -> Unit = {
    SlidingUpPanel(
      modifier = Modifier.fillMaxSize(),
      initialPanelState = PanelStateEnum.COLLAPSED,
      swipeAbleState = SwipeableState(initialValue = PanelStateEnum.COLLAPSED),
      panelStateOffset = {
        collapsedOffsetRatio = 0.84f
        expandedOffsetRatio = 0.05f
        screenHeight = 607f
      },
      foregroundContent = {
        Box(
          Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.5f)
            .background(Color.Gray))
      }
    )
  }

  /**
   * Builds the same box as lambda_2.
   */
  internal val lambda_4: @Composable BoxScope.() -> Unit = {
    Box(
      Modifier
        .fillMaxWidth()
        .fillMaxHeight(0.5f)
        .background(Color.Gray))
  }

  /**
   * Starts expanded. Its offsets are the same as in lambda_3.
   */
  internal val lambda_5: @Composable () -> Unit = {
    SlidingUpPanel(
      modifier = Modifier.fillMaxSize(),
      initialPanelState = PanelStateEnum.EXPANDED,
      swipeAbleState = SwipeableState(initialValue = PanelStateEnum.EXPANDED),
      panelStateOffset = {
        collapsedOffsetRatio = 0.84f
        expandedOffsetRatio = 0.05f
        screenHeight = 607f
      },
      foregroundContent = {
        Box(
          Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.5f)
            .background(Color.Gray))
      }
    )
  }
}
