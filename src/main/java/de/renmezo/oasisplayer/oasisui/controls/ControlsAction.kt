package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle

/**
 * Actions that can be performed on the player controls.
 */
sealed class ControlsAction {
    /**
     * These actions carry no data, so they are singletons; compare them with is or ==. The sealed
     * class lets a when over actions be exhaustive.
     */
    object Play : ControlsAction()
    object Pause : ControlsAction()

    /**
     * Jumps back to the live position.
     */
    object BackToLive : ControlsAction()

    /**
     * Seeks with the given position value.
     */
    data class SeekTo(val position: Double) : ControlsAction()

    object ToggleFullscreen : ControlsAction()
    object EnterFullscreen : ControlsAction()
    object ExitFullscreen : ControlsAction()

    /**
     * Skips to an index of the playlist.
     */
    data class SkipToPlaylistIndex(val index: Int) : ControlsAction()
    object SkipToPreviousVideo : ControlsAction()
    object SkipToNextVideo : ControlsAction()

    /**
     * Carries the open state as a Boolean rather than toggling it.
     */
    data class LanguageMenu(val isLanguageMenuOpen: Boolean) : ControlsAction()
    data class SelectAudioTrack(val audioTrack: OasisAudioTrack) : ControlsAction()
    /**
     * The subtitle here is nullable, and DisableSubtitles is a separate action.
     */
    data class SelectSubtitle(val subtitle: Subtitle?) : ControlsAction()
    object DisableSubtitles : ControlsAction()

    object Hide : ControlsAction()
    object Show : ControlsAction()
    object ToggleVisibility : ControlsAction()

    /**
     * Forces skipping of ads.
     */
    object ForceSkipAds : ControlsAction()

    /**
     * Sent when the ad slot is clicked.
     */
    object AdSlotClicked : ControlsAction()

    /**
     * These carry no position; a position travels only in SeekTo.
     */
    object SeekStart : ControlsAction()
    object SeekEnd : ControlsAction()

    /**
     * isAuto has the same meaning as in PlayRecommendationIndex.
     */
    data class TrackNextVideoTeaser(val isAuto: Boolean) : ControlsAction()

    data class SkipToNextTeaser(val isAuto: Boolean) : ControlsAction()

    /**
     * Plays the recommendation at position [index] inside the list returned by [UiState.recommendations].
     * @param index
     *        The recommendation index to play.
     * @param isAuto
     *        If this index is invoked by a usual user action or by some logic in the UI library.
     */
    data class PlayRecommendationIndex(val index: Int, val isAuto: Boolean = false) : ControlsAction()
}
