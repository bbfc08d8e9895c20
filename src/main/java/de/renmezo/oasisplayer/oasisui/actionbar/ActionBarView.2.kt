package de.renmezo.oasisplayer.oasisui.actionbar

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.Info
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.SelectAudioTrack
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.SelectSubtitle
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.Share
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.SkipAd
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.ToggleSubtitles
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.AdMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.AudioTracksMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.ShareMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.SkipAdMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.SubtitleMenuItem
import de.renmezo.oasisplayer.player.OasisAudioTrack

/**
 * View mapping for ActionBar Menu items
 */
fun ActionMenuItem.toMenuItem(resources: Resources, actionBarViewModel: ActionBarViewModel): ActionMenuItemData? =
  when (this) {
    AdMenuItem -> {
      ActionMenuItemData(
        text = resources.getString(R.string.ad_more_info),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_info, null),
        onClick = { actionBarViewModel.dispatch(Info) }
      )
    }
    ShareMenuItem -> {
      ActionMenuItemData(
        text = resources.getString(R.string.share_button),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_share, null),
        onClick = { actionBarViewModel.dispatch(Share) }
      )
    }
    SkipAdMenuItem -> {
      ActionMenuItemData(
        text = resources.getString(R.string.ad_skip),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_skip_next, null),
        onClick = { actionBarViewModel.dispatch(SkipAd) }
      )
    }
    is AudioTracksMenuItem -> {
      // The selected track falls back to the first entry when no id matches, so trackList must not
      // be empty or this throws IndexOutOfBoundsException.
      val track: OasisAudioTrack = trackList.find { it.id == selectedTrackId } ?: trackList[0]
      ActionMenuItemData(
        text = resources.getString(R.string.audio_tracks_menu),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_language, null),
        submenuItems = trackList.map {
          // The check mark follows the resolved track, so the fallback track is shown as checked
          // even when selectedTrackId is null or unknown.
          ActionMenuItemData(
            icon = if (it == track) ResourcesCompat.getDrawable(resources, R.drawable.ic_icons_check_mark, null) else null,
            text = it.id.orEmpty(),
            onClick = { actionBarViewModel.dispatch(SelectAudioTrack(it)) }
          )
        },
        selectionInfo = Selection.Text(track.id.orEmpty())
      )
    }
    is SubtitleMenuItem -> {
      // An empty subtitle list takes the else branch, giving a submenu with only the disable
      // entry.
      when {
        // A single subtitle is shown as an on/off switch instead of a submenu; it reads as on only
        // when its id equals selectedSubtitleId.
        subtitleList.size == 1 -> {
          val subtitle = subtitleList[0]
          ActionMenuItemData(
            text = resources.getString(R.string.subtitles),
            icon = ResourcesCompat.getDrawable(resources, R.drawable.subtitle_button, null),
            selectionInfo = Selection.Switch(selectedSubtitleId == subtitle.id),
            onClick = { actionBarViewModel.dispatch(ToggleSubtitles) },
            iconOffId = R.drawable.subtitle_button
          )
        }
        else -> {
          // The disable entry is checked only when no subtitle id is selected. An id that matches
          // no entry leaves every entry unchecked.
          val noSubtitle = if(selectedSubtitleId != null) null else ResourcesCompat.getDrawable(resources, R.drawable.ic_icons_check_mark, null)
          val icon = if(selectedSubtitleId != null) R.drawable.ic_subtitles_on else R.drawable.ic_subtitles_off
          // selectionInfo is null unless selectedSubtitleId matches a listed subtitle.
          ActionMenuItemData(
            text = resources.getString(R.string.subtitles),
            icon = ResourcesCompat.getDrawable(resources, icon, null),
            submenuItems = subtitleList.map {
              ActionMenuItemData(
                icon = if (it.id == selectedSubtitleId) ResourcesCompat.getDrawable(resources, R.drawable.ic_icons_check_mark, null) else null,
                text = it.id.orEmpty(),
                onClick = { actionBarViewModel.dispatch(SelectSubtitle(it)) }
              )
            } + ActionMenuItemData(text = resources.getString(R.string.subtitles_disable),
              icon = noSubtitle,
              onClick = { actionBarViewModel.dispatch(SelectSubtitle(null)) }),
            selectionInfo = subtitleList.firstOrNull { it.id == selectedSubtitleId }?.let { Selection.Text(it.id.orEmpty()) }

          )
        }
      }
    }
  }
