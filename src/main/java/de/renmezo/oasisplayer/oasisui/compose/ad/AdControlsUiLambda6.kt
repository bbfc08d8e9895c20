/*
 * A third standalone copy of the action bar content: a visible ActionBar with skip-ad, ad and
 * share items and recommendations marked not visible. It shares no code with AdControlsUiLambda2
 * or AdControlsUiLambda4, so changes to the menu must be repeated in each copy.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

@Suppress("unused")
internal val AdControlsUiLambda6: @Composable RowScope.() -> Unit = {
  ActionBar(
    actionBarState = ActionBarState(
      isVisible = true,
      menuItems = listOf<ActionMenuItem>(
        ActionMenuItem.SkipAdMenuItem,
        ActionMenuItem.AdMenuItem,
        ActionMenuItem.ShareMenuItem
      )
    ), recommendationState = RecommendationState(
        isVisible = false
    ))
}
