/*
 * Renders a Material 3 slider for on-demand video that follows the player's progress until the
 * user drags it, then holds the dragged position until playback catches up. Drag events are
 * published as SeekbarActions with the position converted to milliseconds, and release publishes
 * SeekingFinished. The track is drawn by OasisSliderTrack, which gets ad marker positions and
 * buffered ranges as fractions of the duration. Three remembered values, seekPosition, isSeeking
 * and shouldFinishSeek, carry one seek across recompositions.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import de.renmezo.oasisplayer.oasisui.AdRollMarker
import de.renmezo.oasisplayer.oasisui.compose.OasisSliderColors
import de.renmezo.oasisplayer.oasisui.compose.OasisSliderTrack
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.toSliderPositions
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarActions
import kotlin.math.abs

/**
 * Slider which is used for VOD playouts.
 * Supports seeking and showing buffered time ranges
 *
 * @param progressSecsFloat The current progress in secs
 * @param durationSecsFloat The video duration in secs
 * @param adRollMarkers The ad roll markers which specify the positions where we need to add them on the timeline
 * @param bufferedTimeRanges The buffered time ranges of the video
 * @param publisher A lambda to publish some action for the outside. Defaults to no operation
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VodSeekBar(
    progressSecsFloat: Float,
    durationSecsFloat: Float,
    adRollMarkers: List<AdRollMarker>? = null,
    bufferedTimeRanges: List<List<Double>>? = null,
    publisher: (SeekbarActions) -> Unit = {},
) {
    val dimensions = LocalDimensions.current

    // One interaction source is shared by the Slider and its custom thumb, so the thumb sees the
    // slider's press and drag interactions.
    val interactionSource = remember { MutableInteractionSource() }

    val colors = OasisSliderColors(
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.surfaceVariant,
        MaterialTheme.colorScheme.onPrimary,
        MaterialTheme.colorScheme.secondary,
    )

    // Only the first progress value seeds this, since remember ignores later arguments; after that
    // only onValueChange updates it.
    var seekPosition by remember { mutableFloatStateOf(progressSecsFloat) }
    // While true, the slider shows seekPosition instead of the incoming progress, so the thumb
    // does not jump back to stale playback time mid-seek.
    var isSeeking by remember { mutableStateOf(false) }
    // Set on release and cleared again by any further drag, so the seek can only end after the
    // user has let go.
    var shouldFinishSeek by remember { mutableStateOf(false) }

    val modifier = Modifier.testTag("seekBar")

    val sliderPosition = when {
        isSeeking -> {
            // Example: released at 120s while progress is still 90s; the thumb stays at 120 until
            // progress reaches, say, 119.5, where the gap 0.5 is under 1 and isSeeking is cleared,
            // so the next recomposition shows progress again.
            if (shouldFinishSeek && abs(seekPosition - progressSecsFloat) < 1f) {
                isSeeking = false
            }

            seekPosition
        }

        else -> {
            progressSecsFloat
        }
    }

    // The published position truncates before scaling, so a drag to 12.7s sends 12000 ms. For the
    // track, a marker at 30s of a 120s video becomes 0.25, and a buffered range [10, 40] becomes
    // about [0.083, 0.333].
    Slider(
        value = sliderPosition,
        onValueChange = {
            publisher(SeekbarActions.Seeking(it.toLong() * 1000))
            isSeeking = true
            shouldFinishSeek = false
            seekPosition = it
        },
        modifier = modifier,
        valueRange = 0f..durationSecsFloat,
        onValueChangeFinished = {
            publisher(SeekbarActions.SeekingFinished)
            shouldFinishSeek = true
        },
        colors = SliderDefaults.colors(
            thumbColor = colors.thumbColor,
            activeTrackColor = colors.activeTrackColor,
            inactiveTrackColor = colors.inactiveTrackColor,
        ),
        interactionSource = interactionSource,
        thumb = {
            Box(
                // push down the thumb
                modifier = Modifier.padding(top = dimensions.thumbTopPadding),
            ) {
                // The thumb is drawn square at dimensions.thumbSize and shifted down by the
                // surrounding padding.
                SliderDefaults.Thumb(
                    interactionSource = interactionSource,
                    colors = SliderDefaults.colors(thumbColor = colors.thumbColor),
                    enabled = false,
                    thumbSize = DpSize(dimensions.thumbSize, dimensions.thumbSize),
                )
            }
        },
        track = { sliderState: SliderState ->
            OasisSliderTrack(
                sliderPositions = sliderState.toSliderPositions(),
                colors = colors,
                height = dimensions.sliderHeight,
                adRollMarkers = adRollMarkers?.map { (it.position.toFloat() / durationSecsFloat) },
                bufferedTimeRanges = bufferedTimeRanges?.map { listRange -> listRange.map { it / durationSecsFloat } },
            )
        },
    )
}

/**
 * A duration of 1.0 makes seconds equal fractions of the track, so 0.5 puts the thumb at the
 * middle.
 */
@Preview
@Composable
fun VodSeekBarPlainPreview() {
    OasisTheme {
        VodSeekBar(0.5f, 1.0f)
    }
}

/**
 * Shows two buffered ranges, from 10% to 25% and from 40% to 60% of the track.
 */
@Preview
@Composable
fun VodSeekBarBufferedPreview() {
    OasisTheme {
        VodSeekBar(
            progressSecsFloat = 0.5f,
            durationSecsFloat = 1.0f,
            bufferedTimeRanges = listOf(listOf(0.1, 0.25), listOf(0.40, 0.6)),
        )
    }
}

/**
 * Adds ad markers at 20% and 63% on top of the same buffered ranges.
 */
@Preview
@Composable
fun VodSeekBarAdMarkersAndBufferedPreview() {
    OasisTheme {
        VodSeekBar(
            progressSecsFloat = 0.5f,
            durationSecsFloat = 1.0f,
            bufferedTimeRanges = listOf(listOf(0.1, 0.25), listOf(0.40, 0.6)),
            adRollMarkers = listOf(AdRollMarker("1", 0.2, false, false), AdRollMarker("2", 0.63, false, false)),
        )
    }
}
