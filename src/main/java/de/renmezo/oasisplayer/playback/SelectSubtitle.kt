/*
 * Applies or clears a subtitle selection on the player. It always reports the outcome through
 * ON_SUBTITLE_SELECTED, carrying the state's origin.
 */
package de.renmezo.oasisplayer.playback

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player.SubtitleState

internal suspend fun Playback.selectSubtitle(intendedSubtitle: Subtitle, subtitleState: SubtitleState) {
    // A subtitle without language clears the current selection
    val selectedSubtitle = if (intendedSubtitle.language == null) {
        videoPlayer.clearSubtitle()
        null
    } else {
        // A new Subtitle built from only the label and language is passed, and the player's
        // returned subtitle may be null.
        videoPlayer.selectSubtitle(Subtitle(intendedSubtitle.label, intendedSubtitle.language))
    }

    // A null result, whether from clearing or from selectSubtitle returning null, sends an event
    // that carries only the origin.
    if (selectedSubtitle != null) {
        emitEvent(NativePlaybackEvent.ON_SUBTITLE_SELECTED, JsonObjectWrapper(
                "id" to selectedSubtitle.id,
                "label" to selectedSubtitle.label,
                "language" to selectedSubtitle.language,
                "origin" to subtitleState.origin
        ))
    } else {
        emitEvent(NativePlaybackEvent.ON_SUBTITLE_SELECTED, JsonObjectWrapper("origin" to subtitleState.origin))
    }
}
