/*
 * Defines the closed set of actions the action bar can report. Fixed actions are single objects,
 * and actions that carry a menu flag, an audio track or a subtitle are data classes.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle

sealed class ActionBarAction {
    object ToggleSubtitles : ActionBarAction()
    object Share : ActionBarAction()
    object Replay : ActionBarAction()
    object BackToLive : ActionBarAction()
    data class LanguageMenu(val isLanguageMenuOpen: Boolean) : ActionBarAction()
    data class SelectAudioTrack(val audioTrack: OasisAudioTrack) : ActionBarAction()
    /**
     * The subtitle is nullable, so this action may carry no subtitle.
     */
    data class SelectSubtitle(val subtitle: Subtitle?) : ActionBarAction()
    object SkipAd : ActionBarAction()
    object Close : ActionBarAction()
    object Info : ActionBarAction()
}
