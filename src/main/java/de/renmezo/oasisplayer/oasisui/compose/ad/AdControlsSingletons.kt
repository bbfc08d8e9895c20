/*
 * Gathers fourteen composable content lambdas behind one object so callers reach them as
 * AdControlsSingletons fields rather than by top-level name. Each field only re-exposes an
 * existing top-level value. Its receiver type (RowScope, BoxScope or none) decides which layout
 * scope may invoke it.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Shared composable lambda instances used by the ad controls.
 */
object AdControlsSingletons {
  internal val lambda_1: @Composable() RowScope.() -> Unit = AdControlsLambda1
  /**
   * Field index and lambda number differ from here on. lambda_2 to lambda_9 point at
   * AdControlsLambda7 to 14, and lambda_10 to lambda_14 point at AdControlsLambda2 to 6, so look
   * up targets by the right-hand side.
   */
  internal val lambda_2: @Composable() RowScope.() -> Unit = AdControlsLambda7
  internal val lambda_3: @Composable() BoxScope.() -> Unit = AdControlsLambda8
  internal val lambda_4: @Composable() RowScope.() -> Unit = AdControlsLambda9
  internal val lambda_5: @Composable() RowScope.() -> Unit = AdControlsLambda10
  internal val lambda_6: @Composable() BoxScope.() -> Unit = AdControlsLambda11
  internal val lambda_7: @Composable() () -> Unit = AdControlsLambda12
  internal val lambda_8: @Composable() RowScope.() -> Unit = AdControlsLambda13
  internal val lambda_9: @Composable() RowScope.() -> Unit = AdControlsLambda14
  internal val lambda_10: @Composable() BoxScope.() -> Unit = AdControlsLambda2
  internal val lambda_11: @Composable() () -> Unit = AdControlsLambda3
  internal val lambda_12: @Composable() RowScope.() -> Unit = AdControlsLambda4
  internal val lambda_13: @Composable() RowScope.() -> Unit = AdControlsLambda5
  internal val lambda_14: @Composable() () -> Unit = AdControlsLambda6
}
