/*
 * Builds the action bar's state from three sources: the controls state, the UI configuration and
 * the debug options. It also turns action bar actions into controls actions or configuration
 * callbacks. Each source flow is first filtered so that it emits only when a field the action bar
 * reads has changed. The combined result decides which menu items appear, in a fixed order: skip
 * ad, ad, audio tracks, subtitles, share. dispatch reads current values through the delegated
 * properties rather than from the combined flow.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.OasisUiDebugOptionsHolder
import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.BackToLive
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.Close
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.Info
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.LanguageMenu
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.Replay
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
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.nowPlaying
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy

internal class ActionBarViewModel(
    private val controlsViewModel: ControlsViewModel,
    configurationHolder: OasisUiConfigurationHolder,
    debugOptionsHolder: OasisUiDebugOptionsHolder
) : ViewModel<ActionBarAction, ActionBarState> {

    private val controlsState by controlsViewModel
    private val configuration by configurationHolder

    /**
     * Emissions that differ only in fields not listed here are dropped. The error is compared only
     * as null versus non-null, so changing from one error to another does not rebuild the state.
     */
    private val controlsStateFlow = controlsViewModel.flow.distinctUntilChanged { old, new ->
        old.isVisible == new.isVisible &&
                old.nowPlaying == new.nowPlaying &&
                old.subtitleId == new.subtitleId &&
                old.audioTrackId == new.audioTrackId &&
                old.isAd == new.isAd &&
                old.isFullscreen == new.isFullscreen &&
                old.playlistEnded == new.playlistEnded &&
                old.isLiveEdge == new.isLiveEdge &&
                (old.error == null) == (new.error == null) &&
                old.isChromecast == new.isChromecast &&
                old.isLivestream == new.isLivestream
    }

    /**
     * Only these three configuration fields affect the action bar state, so changes to any other
     * configuration field are ignored.
     */
    private val configurationFlow = configurationHolder.flow.distinctUntilChanged { old, new ->
        old.hideActionBar == new.hideActionBar && old.showCloseButton == new.showCloseButton && old.shareCallback == new.shareCallback
    }

    private val debugOptionsFlow = debugOptionsHolder.flow.distinctUntilChangedBy { it.showSkipAdsButton }

    override val flow = combine(controlsStateFlow, configurationFlow, debugOptionsFlow) { state, configuration, options ->
        val actionMenuItems = mutableListOf<ActionMenuItem>()
        // The skip-ad item needs both an ad and the debug option. It is added before the ad item,
        // so it comes first in the list.
        if (state.isAd && options.showSkipAdsButton) {
            actionMenuItems += SkipAdMenuItem
        }
        if (state.isAd) {
            actionMenuItems += AdMenuItem
        }
        val nowPlaying = state.nowPlaying
        val subtitles = nowPlaying?.subtitles ?: listOf()
        // This is null unless there are at least two tracks, so a single-track stream never shows
        // the audio menu.
        val audioTracks = audioTracks(state)
        // The audio and subtitle menus are hidden during ads, while an error is set and while
        // casting. If no track is selected, the empty string is passed as the id.
        if (audioTracks != null && !state.isAd && state.error == null && !state.isChromecast) {
            actionMenuItems += AudioTracksMenuItem(
                audioTracks,
                state.audioTrackId ?: ""
            )
        }
        if (subtitles.isNotEmpty() && !state.isAd && state.error == null && !state.isChromecast) {
            actionMenuItems += SubtitleMenuItem(subtitles, state.subtitleId)
        }

        if (configuration.shareCallback != null) {
            actionMenuItems += ShareMenuItem
        }

        // The last argument is the back-to-live flag. It is true only for a livestream that is not
        // at the live edge: with isLivestream true and isLiveEdge false, it is true.
        ActionBarState(
            state.isVisible && !configuration.hideActionBar,
            actionMenuItems,
            configuration.showCloseButton != null,
            state.isFullscreen,
            state.playlistEnded,
            state.isLivestream && !state.isLiveEdge
        )
    }.distinctUntilChanged()

    /**
     * This returns null when nothing is playing, when the track list is null, or when it has fewer
     * than two entries. A list of two tracks is returned unchanged.
     */
    private fun audioTracks(
        state: ControlsState
    ) = state.nowPlaying?.audioTracks
        ?.let {
            if (it.size > 1) {
                it
            } else {
                null
            }
        }

    /**
     * Close, Share and Info are the only branches that do not simply forward a matching
     * ControlsAction. Close and Share invoke configuration callbacks; Info sends AdSlotClicked.
     */
    override fun dispatch(action: ActionBarAction) {
        when (action) {
            is Close -> configuration.showCloseButton?.invoke()
            Info -> {
                controlsViewModel.dispatch(ControlsAction.AdSlotClicked)
            }
            Share -> {
                // If nothing is playing, this returns from dispatch without invoking the share
                // callback.
                configuration.shareCallback?.invoke(controlsState.nowPlaying ?: return)
            }
            Replay -> {
                controlsViewModel.dispatch(ControlsAction.Play)
            }
            is BackToLive -> {
                controlsViewModel.dispatch(ControlsAction.BackToLive)
            }
            is SkipAd -> {
                controlsViewModel.dispatch(ControlsAction.ForceSkipAds)
            }
            is SelectAudioTrack -> {
                controlsViewModel.dispatch(ControlsAction.SelectAudioTrack(action.audioTrack))
            }
            is SelectSubtitle -> {
                controlsViewModel.dispatch(ControlsAction.SelectSubtitle(action.subtitle))
            }
            // If a subtitle is active, this disables subtitles. Otherwise it selects the first
            // available subtitle. With no subtitles at all, nothing is dispatched.
            ToggleSubtitles -> {
                if (controlsViewModel.flow.value.subtitleId != null) {
                    controlsViewModel.dispatch(ControlsAction.DisableSubtitles)
                } else {
                    controlsState.nowPlaying?.subtitles?.firstOrNull()?.let {
                        controlsViewModel.dispatch(ControlsAction.SelectSubtitle(it))
                    }
                }
            }
            is LanguageMenu -> {
                controlsViewModel.dispatch(ControlsAction.LanguageMenu(action.isLanguageMenuOpen))
            }
        }
    }
}
