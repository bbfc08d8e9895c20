/*
 * Declares fixed string tags, each naming one part of the player UI: the controls, timestamps,
 * buttons, seek bar, loading, error, recommendation, cast, audio, disclaimer and teaser elements.
 * Every value is a compile-time constant, and no two share the same string, so each tag picks out
 * exactly one kind of element.
 */
package de.renmezo.oasisplayer.oasisui.compose.utils

const val CONTROLS_TAG = "controls"

/**
 * These icon tags hold values different from PLAY_PAUSE_BUTTON_TAG, so the icon and the play/pause
 * button can be matched separately.
 */
const val PLAY_ICON_TAG = "play"
const val PAUSE_ICON_TAG = "pause"
const val REPLAY_ICON_TAG = "replay"

const val TIMESTAMP_LEFT_TEXT_TAG = "timestampLeftText"
const val TIMESTAMP_MIDDLE_TEXT_TAG = "timestampMiddleText"
const val TIMESTAMP_RIGHT_TEXT_TAG = "timestampRightText"

const val LEFT_BUTTON_TAG = "leftButton"
const val RIGHT_BUTTON_TAG = "rightButton"
const val ACTION_CLOSE_BUTTON_TAG = "actionCloseButton"

const val SEEK_BAR_TAG = "seekBar"
const val BACK_TO_LIVE_BUTTON_TAG = "backToLiveButton"
const val LIVE_TITLE_TAG = "liveTitle"

const val PLAY_PAUSE_BUTTON_TAG = "playPauseButton"
const val JUMP_FORWARD_TAG = "jumpForward"
const val JUMP_BACKWARD_TAG = "jumpBackward"
const val BOTTOM_PLAYLIST_TAG = "playlist"

const val LOADING_INDICATOR_TAG = "loading"

const val ERROR_MESSAGE_TAG = "errorMessage"
const val ERROR_TITLE_TAG = "errorTitle"
const val ERROR_IMAGE_TAG = "errorImage"

const val RECOMMENDATION_LIST_TAG = "recommendationList"
const val RECOMMENDATION_TIMER_TEXT_TAG = "recommendationTimerText"
const val RECOMMENDATION_CLOSE_BUTTON_TAG = "recommendationCloseButton"

const val CAST_INFO_LABEL_TAG = "castInfoLabel"
const val AUDIO_TITLE_TAG = "audioTitle"

const val DISCLAIMER_TEXT_TAG = "disclaimerText"

const val NEXT_VIDEO_TEASER_TAG = "nextVideoTeaser"
