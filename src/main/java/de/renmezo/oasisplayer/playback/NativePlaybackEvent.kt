/*
 * Names native playback events and turns the full set into JSON object text, with each constant
 * name as a key and its camelCase event name as the value.
 */
package de.renmezo.oasisplayer.playback

/**
 * eventName is the string that toJson writes as the value for the constant.
 */
enum class NativePlaybackEvent(val eventName: String) {
  ON_VOLUME_CHANGED("onVolumeChanged"),
  ON_STALL_STARTED("onStallStarted"),
  ON_STALL_ENDED("onStallEnded"),
  ON_SEEK("onSeek"),
  ON_SEEKED("onSeeked"),
  ON_PLAYBACK_FINISHED("onPlaybackFinished"),
  ON_PAUSED("onPaused"),
  ON_PLAYING("onPlaying"),
  ON_ERROR("onError"),
  ON_READY("onReady"),
  ON_SOURCE_LOAD("onSourceLoad"),
  ON_VIDEO_PLAYBACK_QUALITY_CHANGED("onVideoPlaybackQualityChanged"),
  ON_PICTURE_IN_PICTURE_AVAILABLE_STATE_CHANGED("onPictureInPictureAvailableStateChanged"),
  ON_PICTURE_IN_PICTURE_ENTERED("onPictureInPictureEntered"),
  ON_PICTURE_IN_PICTURE_EXITED("onPictureInPictureExited"),
  ON_AIRPLAY_AVAILABLE_STATE_CHANGED("onAirPlayAvailableStateChanged"),
  ON_AIRPLAY_ENTERED("onAirPlayEntered"),
  ON_AIRPLAY_EXITED("onAirPlayExited"),
  ON_FULLSCREEN_ENTERED("onFullscreenEntered"),
  ON_FULLSCREEN_EXITED("onFullscreenExited"),
  ON_APP_BACKGROUNDED("onAppBackgrounded"),
  ON_APP_FOREGROUNDED("onAppForegrounded"),
  ON_SUBTITLES_UPDATED("onSubtitlesUpdated"),
  ON_AUDIO_TRACKS_UPDATED("onAudioTracksUpdated"),
  ON_SUBTITLE_SELECTED("onSubtitleSelected"),
  ON_AUDIO_TRACK_SELECTED("onAudioTrackSelected"),
  ON_METADATA_RECEIVED("onMetadataReceived"),
  ON_CUTIN_DURATION("onCutinDuration"),
  ON_CUTIN_COMPLETED("onCutinCompleted");

  /**
   * toJson folds over the constants in declaration order. The empty accumulator marks the first
   * pair and opens the object; each later pair is prefixed by ", ", and the closing brace is added
   * after the fold. The first two constants give {"ON_VOLUME_CHANGED": "onVolumeChanged",
   * "ON_STALL_STARTED": "onStallStarted", and so on. Names and values are written without
   * escaping.
   */
  companion object {
    /**
     * Get all available events as a json map
     */
    fun toJson(): String = values().fold(initial = "") { acc: String, event: NativePlaybackEvent ->
      // if its the first one open the object
      if (acc.isEmpty()) {
        "{"
      } else {
        // if not append ,
        "$acc, "
      } + "\"${event.name}\": \"${event.eventName}\""
    } + "}"
  }
}
