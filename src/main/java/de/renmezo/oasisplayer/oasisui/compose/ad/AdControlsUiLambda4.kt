/*
 * Builds the same visible ActionBar as AdControlsUiLambda2, with skip-ad, ad and share items and
 * recommendations not visible, but as a separate value. AdControlsUiLambda5 passes this one as its
 * actionBarContent, so editing AdControlsUiLambda2 leaves that composition unchanged.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState

@Suppress("unused")
internal val AdControlsUiLambda4: @Composable RowScope.() -> Unit = {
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
