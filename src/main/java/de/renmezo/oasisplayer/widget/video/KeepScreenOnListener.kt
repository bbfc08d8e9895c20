package de.renmezo.oasisplayer.widget.video

import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiState

/**
 * This sets the keepScreenOn flag of the playerView depending on whether
 * the UiState is playing and not casting.
 * The playerView.keepScreenOnDuringPlayback flag must be true!
 */
class KeepScreenOnListener(val playerView: PlayerView) : UiInterface {

    override var actions: UiActions = EmptyUiActions
    override fun setState(state: UiState) {
        // When the flag is off, keepScreenOn is left untouched.
        if (playerView.keepScreenOnDuringPlayback) {
            // While casting, playback runs on the remote device, so the screen is not kept on.
            playerView.keepScreenOn = state.isPlaying && !state.isChromecast
        }
    }
}
