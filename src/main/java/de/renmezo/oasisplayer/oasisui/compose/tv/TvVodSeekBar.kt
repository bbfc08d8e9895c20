/*
 * Renders a TV video-on-demand seek bar as a Material3 Slider whose value comes from the caller's
 * playback state, not from dragging. D-pad and media keys become SeekbarActions sent through
 * publisher, and the caller reports back through progressSecsFloat, thumbnailPosition and
 * isUserSeeking on the next recomposition. Local state keeps the thumb at the last committed or
 * canceled seek position until playback progress comes within one second of it. Focus rules, focus
 * changes and clicks are reported to focusUpdater and onSeekBarSelectedTv. The track draws ad
 * markers and buffered ranges as fractions of the duration, and the previews render the bar with
 * fixed values.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.oasisui.AdRollMarker
import de.renmezo.oasisplayer.oasisui.compose.OasisSliderColors
import de.renmezo.oasisplayer.oasisui.compose.OasisSliderTrack
import de.renmezo.oasisplayer.oasisui.compose.toSliderPositions
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.utils.noRippleClickable
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarActions
import kotlin.math.abs

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TvVodSeekBar(
  progressSecsFloat: Float,
  durationSecsFloat: Float,
  thumbnailPosition: Float,
  seekHeadPosition: Long,
  isUserSeeking: Boolean,
  showBottomPlaylist: Boolean = false,
  adRollMarkers: List<AdRollMarker>? = null,
  bufferedTimeRanges: List<List<Double>>? = null,
  publisher: (SeekbarActions) -> Unit = {},
  focusUpdater: (FocusedComposable) -> Unit = {},
  onSeekBarSelectedTv: (Boolean) -> Unit = {},
  sliderFocusRequester: FocusRequester = remember { FocusRequester() },
  tvActionBarFocusRequester: FocusRequester = remember { FocusRequester() },
  bottomFocusRequester: FocusRequester = remember { FocusRequester() }
) {
  val dimens = LocalDimensions.current
  val interactionSource = remember { MutableInteractionSource() }
  // True while the slider or any child holds focus; the thumb is only drawn at full size while
  // this is set.
  var hasFocus by remember { mutableStateOf(false) }
  // Holds the position to show after a seek ends; remember has no key, so progressSecsFloat is
  // only the first-composition value and later updates come from the key and click handlers.
  var seekPosition by remember { mutableFloatStateOf(progressSecsFloat) }
  // Set when a seek is confirmed or canceled and cleared in usedSliderValue once progress has
  // caught up, so the thumb does not snap back to stale progress meanwhile.
  var shouldFinishSeek by remember { mutableStateOf(false) }

  val colors = OasisSliderColors(
    thumbColor = MaterialTheme.colorScheme.primary,
    activeTrackColor = MaterialTheme.colorScheme.primary,
    inactiveTrackColor = MaterialTheme.colorScheme.surfaceVariant,
    activeTickColor = MaterialTheme.colorScheme.onPrimary,
    secondaryTrackColor = MaterialTheme.colorScheme.secondary
  )

  // Keeps horizontal focus moves on the slider; up and down leave it unless the user is seeking
  val focusModifier = Modifier
    .focusRequester(sliderFocusRequester)
    .focusProperties {
      // While seeking, Up stays on the slider so the key handler below can cancel the seek instead
      // of moving focus.
      up = if (isUserSeeking) sliderFocusRequester else tvActionBarFocusRequester
      // Down leaves the slider only when the bottom playlist is shown.
      down =
        if (showBottomPlaylist) bottomFocusRequester else sliderFocusRequester
      // Horizontal moves are kept on the slider so Left and Right only ever seek.
      left = sliderFocusRequester
      start = sliderFocusRequester
      right = sliderFocusRequester
      end = sliderFocusRequester
    }

  val onKeyEvent = Modifier.onKeyEvent {
    val key = it.key
    return@onKeyEvent when {
      // Press and release are both consumed; ACTION_DOWN publishes the Down action (held keys
      // repeat it) and any other action publishes the Up action.
      key == Key.DirectionLeft || key == Key.MediaRewind -> {
        if (it.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN) {
          publisher(SeekbarActions.KeyRewindDown)
        } else {
          publisher(SeekbarActions.KeyRewindUp)
        }
        true
      }

      key == Key.DirectionRight || key == Key.MediaFastForward -> {
        if (it.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN) {
          publisher(SeekbarActions.KeyFastForwardDown)
        } else {
          publisher(SeekbarActions.KeyFastForwardUp)
        }
        true
      }

      // Only presses are consumed. While seeking, the local position snaps back to current
      // progress so the thumb does not stay at the previewed spot. When not seeking, Back marks
      // the bar as selected, and Up or Down return false so focus can move.
      key == Key.Back || key == Key.DirectionUp || key == Key.DirectionDown -> {
        if (it.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN) {
          if (isUserSeeking) {
            shouldFinishSeek = true
            seekPosition = progressSecsFloat
            publisher(SeekbarActions.SeekingCanceled)
            onSeekBarSelectedTv(true)
          } else if (it.key == Key.Back) {
            onSeekBarSelectedTv(true)
          } else {
            return@onKeyEvent false
          }
          return@onKeyEvent true
        } else {
          return@onKeyEvent false
        }
      }
      else -> {
        return@onKeyEvent false
      }
    }
  }

  val focusChangedModifier = Modifier.onFocusChanged {
    // hasFocus also counts focus held by a child, not only by this node.
    hasFocus = it.isFocused || it.hasFocus

    if (hasFocus) {
      focusUpdater(FocusedComposable.Slider)
    }
  }

  val clickableModifier = Modifier
    .noRippleClickable {
      // A click while seeking confirms the seek at the thumbnail position, and the pending flag
      // holds the thumb there; the callback is told whether a seek was in progress.
      if (isUserSeeking) {
        shouldFinishSeek = true
        seekPosition = thumbnailPosition
        publisher(SeekbarActions.SeekingFinished)
      }
      onSeekBarSelectedTv(isUserSeeking)
    }
    .testTag("seekBar")

  // The pending-finish branch must come first. For example, a seek confirmed at 80 while progress
  // is 30 shows 80; once progress reaches 79.5 the difference is 0.5, which is below 1, so the
  // flag clears and later compositions show progress.
  val usedSliderValue = when {
    shouldFinishSeek && !isUserSeeking -> {
      val shouldStopConfirmed = abs(seekPosition - progressSecsFloat) < 1.0f

      if (shouldStopConfirmed) {
        shouldFinishSeek = false
      }
      seekPosition
    }

    // While seeking, the thumbnail position is shown unless it is 0 and the seek head is not. For
    // example, thumbnail 0 with seek head 45 falls through to progress.
    isUserSeeking && (thumbnailPosition != 0.0f || seekHeadPosition == 0L) -> {
      thumbnailPosition
    }

    else -> {
      progressSecsFloat
    }
  }

  // onValueChange ignores drags, so the shown value only changes through usedSliderValue.
  Slider(
    value = usedSliderValue,
    onValueChange = {
      // Seeking is driven by key events only
    },
    modifier = focusModifier
      .then(onKeyEvent)
      .then(focusChangedModifier)
      .then(clickableModifier),
    valueRange = 0f..durationSecsFloat,
    interactionSource = interactionSource,
    colors = SliderDefaults.colors(
      thumbColor = colors.thumbColor,
      activeTrackColor = colors.activeTrackColor,
      inactiveTrackColor = colors.inactiveTrackColor
    ),
    thumb = {
      Box(
        modifier = Modifier.padding(top = dimens.thumbTopPadding)
      ) {
        // An unfocused bar draws a zero-size thumb, so only the track is visible.
        SliderDefaults.Thumb(
          interactionSource = interactionSource,
          colors = SliderDefaults.colors(thumbColor = colors.thumbColor),
          thumbSize = if (hasFocus) {
            DpSize(dimens.thumbSize, dimens.thumbSize)
          } else {
            DpSize(0.dp, 0.dp)
          }
        )
      }
    },
    track = remember<@Composable (SliderState) -> Unit>(colors) {
      { sliderPositions ->
        val adRollProgresses = adRollMarkers?.map { adRollMarker ->
          adRollMarker.position.toFloat() / durationSecsFloat
        }
        // Ad marker positions and buffered range ends are divided by the duration to get track
        // fractions. For example, range [0.0, 50.0] with duration 100 becomes [0.0, 0.5].
        val bufferedProgresses = bufferedTimeRanges?.map { timeRange ->
          timeRange.map { time ->
            time / durationSecsFloat
          }
        }
        OasisSliderTrack(
          sliderPositions = sliderPositions.toSliderPositions(),
          colors = colors,
          height = dimens.sliderHeight,
          adRollMarkers = adRollProgresses,
          bufferedTimeRanges = bufferedProgresses
        )
      }
    }
  )
}

/**
 * Not seeking, so the slider shows progress 30 of 100, and the thumb is hidden until focus
 * arrives.
 */
@Preview
@Composable
fun TvVodSeekBarPlainPreview() {
  OasisTheme {
    TvVodSeekBar(
      progressSecsFloat = 30f,
      durationSecsFloat = 100f,
      thumbnailPosition = 0f,
      seekHeadPosition = 0L,
      isUserSeeking = false
    )
  }
}

/**
 * Adds one buffered range covering the first half of the duration.
 */
@Preview
@Composable
fun TvVodSeekBarBufferedPreview() {
  OasisTheme {
    TvVodSeekBar(
      progressSecsFloat = 30f,
      durationSecsFloat = 100f,
      thumbnailPosition = 0f,
      seekHeadPosition = 0L,
      isUserSeeking = false,
      bufferedTimeRanges = listOf(listOf(0.0, 50.0))
    )
  }
}

@Preview
@Composable
fun TvVodSeekBarAdMarkersAndBufferedPreview() {
  OasisTheme {
    TvVodSeekBar(
      progressSecsFloat = 30f,
      durationSecsFloat = 100f,
      thumbnailPosition = 0f,
      seekHeadPosition = 0L,
      isUserSeeking = false,
      bufferedTimeRanges = listOf(listOf(0.0, 50.0))
    )
  }
}
