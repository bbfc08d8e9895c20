/*
 * Holds eight stored composable lambdas, each calling ActionBar with a fixed ActionBarState and
 * RecommendationState(false), so each one draws the bar in a single fixed configuration. The
 * lambdas share no state and need no call order; they differ only in the close-button flag or the
 * menu item list they pass.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.player.OasisAudioTrack

internal object `ComposableSingletons$ActionBarKt` {
    /**
     * This is the only case that sets isCloseButtonVisible by name instead of passing a menu item
     * list.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        ActionBar(
            ActionBarState(true, isCloseButtonVisible = true),
            RecommendationState(false)
        )
    }
    internal val `lambda-2`: @Composable () -> Unit = {
        ActionBar(
            ActionBarState(true, listOf(ActionMenuItem.SkipAdMenuItem)),
            RecommendationState(false)
        )
    }
    internal val `lambda-3`: @Composable () -> Unit = {
        ActionBar(
            ActionBarState(true, listOf(ActionMenuItem.AdMenuItem)),
            RecommendationState(false)
        )
    }
    /**
     * The audio item gets a one-element list holding a default OasisAudioTrack, plus an empty
     * string as its second argument.
     */
    internal val `lambda-4`: @Composable () -> Unit = {
        ActionBar(
            ActionBarState(
                true,
                listOf(ActionMenuItem.AudioTracksMenuItem(listOf(OasisAudioTrack()), ""))
            ),
            RecommendationState(false)
        )
    }
    /**
     * The subtitle item gets an empty list and a null second argument, unlike the audio item's
     * non-empty list.
     */
    internal val `lambda-5`: @Composable () -> Unit = {
        ActionBar(
            ActionBarState(
                true,
                listOf(ActionMenuItem.SubtitleMenuItem(emptyList(), null))
            ),
            RecommendationState(false)
        )
    }
    internal val `lambda-6`: @Composable () -> Unit = {
        ActionBar(
            ActionBarState(
                true,
                listOf(ActionMenuItem.ShareMenuItem)
            ),
            RecommendationState(false)
        )
    }
    /**
     * Combines the items from lambda-4 to lambda-6, built with the same arguments as those
     * single-item cases.
     */
    internal val `lambda-7`: @Composable () -> Unit = {
        ActionBar(
            ActionBarState(
                true,
                listOf(
                    ActionMenuItem.SubtitleMenuItem(emptyList(), null),
                    ActionMenuItem.AudioTracksMenuItem(listOf(OasisAudioTrack()), ""),
                    ActionMenuItem.ShareMenuItem
                )
            ),
            RecommendationState(false)
        )
    }
    /**
     * Combines the skip-ad, ad and share items, so share is the only item used in both combined
     * lists.
     */
    internal val `lambda-8`: @Composable () -> Unit = {
        ActionBar(
            ActionBarState(
                true,
                listOf(ActionMenuItem.SkipAdMenuItem, ActionMenuItem.AdMenuItem, ActionMenuItem.ShareMenuItem)
            ),
            RecommendationState(false)
        )
    }
}
