/*
 * Adds derived views over UiState, such as the current playlist item, loading state, near-live
 * status and subtitle selection, plus a shared default state.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.player_api.ContentResource

/**
 * defaultUiState returns this one instance on every call.
 */
private val DEFAULT_UI_STATE = UiStateData()

public fun defaultUiState(): UiState = DEFAULT_UI_STATE

public val UiState.nowPlaying: ContentResource?
    get() = playlistIndex?.let { playlist.getOrNull(it) }

@JvmName("nowPlayingOf")
public fun UiState.getNowPlaying(): ContentResource? = nowPlaying

@JvmName("nowPlayingOfState")
public fun getNowPlaying(state: UiState): ContentResource? = state.nowPlaying

public val UiState.isContent: Boolean
    get() = !isAd

public val UiState.isLoading: Boolean
    get() = !isReadyForPlayback || isStalling || isSeeking || isWaitingForRecommendations

/**
 * Elvis binds tighter than <=, so a null timeshift counts as 0 and yields true; 1500 yields false
 * unless isLiveEdge.
 */
public fun UiState.isLiveEdgeOrAlmost(): Boolean = isLiveEdge || timeshift ?: 0L <= 1000L

public val UiState.isSubtitleSelected: Boolean
    get() = subtitleId != null && nowPlaying?.subtitles?.any { it.id == subtitleId }
        ?: false
