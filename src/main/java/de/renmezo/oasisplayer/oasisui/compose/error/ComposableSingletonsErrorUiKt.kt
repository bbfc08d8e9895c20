/*
 * Holds fixed composable lambdas that render ErrorUi with one sample error message. Two of them
 * pass an action bar in as row content, and one uses the compact layout without an action bar.
 */
package de.renmezo.oasisplayer.oasisui.compose.error

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.oasisui.error.ErrorState

internal object `ComposableSingletons$ErrorUiKt` {
  // Empty action bar content.
  internal val lambda_1: @Composable RowScope.() -> Unit = {}

  /**
   * Action bar with the close button shown and recommendations off, handed to ErrorUi by lambda_3.
   */
  internal val lambda_2: @Composable RowScope.() -> Unit = {
    ActionBar(
      ActionBarState(true, isCloseVisible = true),
      RecommendationState(false)
    )
  }

  internal val lambda_3: @Composable () -> Unit = {
    ErrorUi(ErrorState("ERROR unknown", "Sorry, this video is not available."), lambda_2)
  }

  /**
   * Like lambda_2 but also shows the back button; lambda_5 passes it to ErrorUi.
   */
  internal val lambda_4: @Composable RowScope.() -> Unit = {
    ActionBar(
      ActionBarState(true, isCloseVisible = true, isBackVisible = true),
      RecommendationState(false)
    )
  }

  internal val lambda_5: @Composable () -> Unit = {
    ErrorUi(ErrorState("ERROR unknown", "Sorry, this video is not available."), lambda_4)
  }

  /**
   * Omits the action bar argument, so ErrorUi falls back on its default for that parameter.
   */
  internal val lambda_6: @Composable () -> Unit = {
    ErrorUi(ErrorState("ERROR unknown", "Sorry, this video is not available."), isCompact = true)
  }
}
