/*
 * Row-scoped content that draws a visible ActionBar listing skip-ad, ad and share items in that
 * order, with the recommendation state marked not visible. AdControlsUiLambda3 passes it to
 * AdControlsUi as actionBarContent, so edits here change that phone ad-controls composition.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

@Suppress("unused")
internal val AdControlsUiLambda2: @Composable RowScope.() -> Unit = {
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
