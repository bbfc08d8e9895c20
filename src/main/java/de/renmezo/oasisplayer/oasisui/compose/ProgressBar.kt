/*
 * Draws a playback progress slider that only displays the position: value changes are ignored, the
 * thumb is zero-sized and the track is drawn by OasisSliderTrack. On TV, D-pad focus is held on
 * the slider except upward, which can move to the action bar. Focus changes report to focusUpdater
 * and switch the track between full and half height. Right or fast-forward publishes BackToLive,
 * Back hides the controls, and a click on TV calls onProgressBarSelectedTv.
 */
package de.renmezo.oasisplayer.oasisui.compose

import android.view.KeyEvent
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.compose.utils.noRippleClickable
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions

/**
 * The slider's range is 0 to durationSecsFloat, so progressSecsFloat is drawn as a fraction of
 * that duration.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProgressBar(
    progressSecsFloat: Float,
    durationSecsFloat: Float,
    actionBarPublisher: (ActionBarAction) -> Unit = {},
    sliderFocusRequester: FocusRequester = remember { FocusRequester() },
    tvActionBarFocusRequester: FocusRequester = remember { FocusRequester() },
    focusUpdater: (FocusedComposable) -> Unit = {},
    onProgressBarSelectedTv: () -> Unit = {},
    hideControls: () -> Unit = {},
    hasActionBar: Boolean = false,
    isTv: Boolean = false
) {
    val tvDimensions = LocalDimensions.current
    val interactionSource = remember { MutableInteractionSource() }
    // Only written when isTv is true, so on non-TV devices it stays false and the track is always
    // drawn at half height.
    var hasFocus by remember { mutableStateOf(false) }
    // Only the first three colours are forwarded to SliderDefaults.colors below; the whole object
    // goes to OasisSliderTrack.
    val colors = OasisSliderColors(
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.surfaceVariant,
        MaterialTheme.colorScheme.onPrimary,
        MaterialTheme.colorScheme.onSecondary
    )
    // With an empty onValueChange, drags and taps never move the slider; its position changes only
    // when the caller passes a new progressSecsFloat.
    Slider(
        value = progressSecsFloat,
        onValueChange = { },
        modifier = Modifier
            .focusRequester(sliderFocusRequester)
            .focusProperties {
                // Every direction except up points back at the slider itself, so the D-pad cannot
                // move focus off it; up leaves only when hasActionBar is true.
                up = if (hasActionBar) tvActionBarFocusRequester else sliderFocusRequester
                down = sliderFocusRequester
                left = sliderFocusRequester
                start = sliderFocusRequester
                right = sliderFocusRequester
                end = sliderFocusRequester
                next = sliderFocusRequester
            }
            .onKeyEvent { keyEvent ->
                var result = false
                // Only key-down is handled, so key-up events return false and are not consumed.
                if (keyEvent.nativeKeyEvent.action == KeyEvent.ACTION_DOWN) {
                    when {
                        keyEvent.key == Key.DirectionRight
                            || keyEvent.key == Key.MediaFastForward -> {
                            // Right or fast-forward jumps back to live instead of seeking forward.
                            actionBarPublisher(ActionBarAction.BackToLive)
                            result = true
                        }
                        keyEvent.key == Key.Back -> {
                            hideControls()
                            result = true
                        }
                    }
                }
                // Returning true consumes the event; any key other than right, fast-forward or
                // Back is passed on.
                result
            }
            .onFocusChanged {
                if (isTv) {
                    // Checking hasFocus as well as isFocused also counts focus held by a child
                    // node.
                    hasFocus = it.isFocused || it.hasFocus
                    if (hasFocus) {
                        focusUpdater(FocusedComposable.Slider)
                    }
                }
            }
            .noRippleClickable {
                // Clicks do nothing outside TV mode.
                if (isTv) {
                    onProgressBarSelectedTv()
                }
            },
        valueRange = 0f..durationSecsFloat,
        colors = SliderDefaults.colors(
            thumbColor = colors.thumbColor,
            activeTrackColor = colors.activeTrackColor,
            inactiveTrackColor = colors.inactiveTrackColor,
        ),
        thumb = {
            SliderDefaults.Thumb(
                interactionSource = interactionSource,
                thumbSize = DpSize(0.dp, 0.dp)
            )
        },
        track = remember<@Composable (SliderState) -> Unit>(colors, true) {
            { sliderPositions ->
                // The track is drawn at full height only while the slider is focused
                OasisSliderTrack(
                    sliderPositions = sliderPositions.toSliderPositions(),
                    colors = colors,
                    height = if (hasFocus) {
                        tvDimensions.sliderHeight
                    } else {
                        // For example, a sliderHeight of 8.dp gives a 4.dp track while unfocused.
                        tvDimensions.sliderHeight / 2
                    }
                )
            }
        }
    )
}

@Preview(
    name = "ProgressBar Preview",
    showBackground = true,
)
@Composable
internal fun ProgressBarPreview() {
    OasisTheme {
        // Renders a half-filled track; isTv defaults to false, so the track shows at half height.
        ProgressBar(progressSecsFloat = 50f, durationSecsFloat = 100f)
    }
}
