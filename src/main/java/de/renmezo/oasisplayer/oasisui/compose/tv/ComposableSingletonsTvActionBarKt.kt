/*
 * Holds fixed composable lambdas that each render TvActionBar with a hand-built ActionBarState, so
 * one state flag or menu-item combination can be seen on its own. Every lambda sets active to
 * true. The first six each add one more setting: controls locked, playing, has previous, an audio
 * track item, a subtitle item, and a share item. The last combines them all.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem
import de.renmezo.oasisplayer.player.OasisAudioTrack

/**
 * INTERNAL compose hook.
 */
object `ComposableSingletons$TvActionBarKt` {
  internal val `lambda-1`: @Composable () -> Unit = {
      TvActionBar(actionBarState = ActionBarState(active = true, controlsLocked = true))
    }

   internal val `lambda-2`: @Composable () -> Unit = {
      TvActionBar(
          actionBarState = ActionBarState(
              active = true,
              playing = true
          )
      )
    }

   internal val `lambda-3`: @Composable () -> Unit = {
      TvActionBar(actionBarState = ActionBarState(active = true, hasPrevious = true))
    }

   /**
    * The audio tracks item gets a single default OasisAudioTrack and an empty string as its second
    * argument.
    */
   internal val `lambda-4`: @Composable () -> Unit = {
      TvActionBar(actionBarState = ActionBarState(active = true,
          menuItems = listOf(ActionMenuItem.AudioTracksMenuItem(listOf(OasisAudioTrack()), ""))))
    }

   /**
    * The subtitle item has no entries and null as its second argument.
    */
   internal val `lambda-5`: @Composable () -> Unit = {
      TvActionBar(actionBarState = ActionBarState(active = true,
          menuItems = listOf(ActionMenuItem.SubtitleMenuItem(emptyList(), null))))
    }

   internal val `lambda-6`: @Composable () -> Unit = {
      TvActionBar(actionBarState = ActionBarState(active = true, menuItems = listOf(ActionMenuItem.ShareMenuItem)))
    }

   /**
    * All three menu items together, in the order subtitle, audio, share, plus the locked, playing
    * and previous flags from the lambdas above.
    */
   internal val `lambda-7`: @Composable () -> Unit = {
      val menuItems = listOf(
          ActionMenuItem.SubtitleMenuItem(emptyList(), null),
          ActionMenuItem.AudioTracksMenuItem(listOf(OasisAudioTrack()), ""),
          ActionMenuItem.ShareMenuItem
      )
      TvActionBar(
          actionBarState = ActionBarState(
              active = true,
              menuItems = menuItems,
              controlsLocked = true,
              playing = true,
              hasPrevious = true
          )
      )
    }
}
