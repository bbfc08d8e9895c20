package de.renmezo.oasisplayer.playback

/**
 * Native events which are still allowed while playback is stopped
 */
private val EVENTS_DURING_STOP_ALLOW_LIST = setOf(
    NativePlaybackEvent.ON_ERROR,
    NativePlaybackEvent.ON_APP_BACKGROUNDED,
    NativePlaybackEvent.ON_APP_FOREGROUNDED
)
