/*
 * The poster shows only when there is a now-playing poster plus one of: not started, playlist
 * ended, isChromecast, an error, or isAudioOnly true (null counts as false).
 */
@file:JvmName("PosterViewKt")

package de.renmezo.oasisplayer.oasisui.poster

import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.getNowPlaying

fun UiState.shouldShowPoster()= getNowPlaying()?.poster != null
        && (!isStarted
        || playlistEnded
        || isChromecast
        || isAudioOnly == true
        || error != null)
