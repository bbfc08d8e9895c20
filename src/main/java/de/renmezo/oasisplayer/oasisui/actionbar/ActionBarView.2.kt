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
internal fun ActionMenuItem.toMenuItem(resources: Resources, actionBarViewModel: ActionBarViewModel): ActionMenuItemData? =
  when (this) {
    AdMenuItem -> {
      ActionMenuItemData(
        title = resources.getString(R.string.ad_more_info),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_info, null),
        clickAction = { actionBarViewModel.dispatch(Info) }
      )
    }
    ShareMenuItem -> {
      ActionMenuItemData(
        title = resources.getString(R.string.share_button),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_share, null),
        clickAction = { actionBarViewModel.dispatch(Share) }
      )
    }
    SkipAdMenuItem -> {
      ActionMenuItemData(
        title = resources.getString(R.string.ad_skip),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_skip_next, null),
        clickAction = { actionBarViewModel.dispatch(SkipAd) }
      )
    }
    is AudioTracksMenuItem -> {
      // The selected track falls back to the first entry when no id matches, so trackList must not
      // be empty or this throws IndexOutOfBoundsException.
      val track: OasisAudioTrack = trackList.find { it.id == selectedTrackId } ?: trackList[0]
      ActionMenuItemData(
        title = resources.getString(R.string.audio_tracks_menu),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_language, null),
        subItems = trackList.map {
          // The check mark follows the resolved track, so the fallback track is shown as checked
          // even when selectedTrackId is null or unknown.
          ActionMenuItemData(
            icon = if (it == track) ResourcesCompat.getDrawable(resources, R.drawable.ic_icons_check_mark, null) else null,
            title = it.id.orEmpty(),
            clickAction = { actionBarViewModel.dispatch(SelectAudioTrack(it)) }
          )
        },
        selection = Selection.Text(track.id.orEmpty())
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
            title = resources.getString(R.string.subtitles),
            icon = ResourcesCompat.getDrawable(resources, R.drawable.subtitle_button, null),
            selection = Selection.Switch(selectedSubtitleId == subtitle.id),
            clickAction = { actionBarViewModel.dispatch(ToggleSubtitles) }
          )
        }
        else -> {
          // The disable entry is checked only when no subtitle id is selected. An id that matches
          // no entry leaves every entry unchecked.
          val noSubtitle = if(selectedSubtitleId != null) null else ResourcesCompat.getDrawable(resources, R.drawable.ic_icons_check_mark, null)
          val icon = if(selectedSubtitleId != null) R.drawable.ic_subtitles_on else R.drawable.ic_subtitles_off
          // selectionInfo is null unless selectedSubtitleId matches a listed subtitle.
          ActionMenuItemData(
            title = resources.getString(R.string.subtitles),
            icon = ResourcesCompat.getDrawable(resources, icon, null),
            subItems = subtitleList.map {
              ActionMenuItemData(
                icon = if (it.id == selectedSubtitleId) ResourcesCompat.getDrawable(resources, R.drawable.ic_icons_check_mark, null) else null,
                title = it.id.orEmpty(),
                clickAction = { actionBarViewModel.dispatch(SelectSubtitle(it)) }
              )
            } + ActionMenuItemData(title = resources.getString(R.string.subtitles_disable),
              icon = noSubtitle,
              clickAction = { actionBarViewModel.dispatch(SelectSubtitle(null)) }),
            selection = subtitleList.firstOrNull { it.id == selectedSubtitleId }?.let { Selection.Text(it.id.orEmpty()) }

          )
        }
      }
    }
  }
