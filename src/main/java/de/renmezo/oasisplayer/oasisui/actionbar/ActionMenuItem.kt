/*
 * Lists the kinds of entries an action menu can offer. Ad, skip-ad and share entries carry no
 * data, while subtitle and audio-track entries carry their options and the selected id, which is
 * nullable only for subtitles.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle

sealed class ActionMenuItem {
    object AdMenuItem : ActionMenuItem()
    object SkipAdMenuItem : ActionMenuItem()
    data class SubtitleMenuItem(val subtitleList: List<Subtitle>, val selectedSubtitleId: String?) : ActionMenuItem()
    data class AudioTracksMenuItem(val trackList: List<OasisAudioTrack>, val selectedTrackId: String): ActionMenuItem()
    object ShareMenuItem : ActionMenuItem()
}
