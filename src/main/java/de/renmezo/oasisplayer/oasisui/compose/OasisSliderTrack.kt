/*
 * Draws a custom slider track on a Compose Canvas and plugs it into a material3 Slider.
 * OasisSliderTrack paints in layers, each over the last: the full inactive line, then buffered
 * ranges in the secondary colour, then the active part up to the current fraction, then tick
 * points, then vertical ad roll marker lines. Buffered ranges are given in units of valueRange and
 * mapped to 0..1 through calcFraction. Tick fractions and ad roll markers are used as fractions
 * directly. OasisSlider takes its colours from the MaterialTheme and hands the slider state to the
 * track through toSliderPositions.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderPositions
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.ranges.ClosedFloatingPointRange

/**
 * @param sliderPositions model to get fractions from
 * @param colors determine colors of inactive and active track and ticks
 * @param height determines the height of the slider track
 * @param tickSize determines the size of the active and inactive ticks
 * @param adRollMarkers determine where in the track ad roll time markers get drawn in floating point numbers
 * @param adRollMarkerWidth determines how wide the ad roll marker lines should get
 * @param bufferedTimeRanges list that contains all buffer ranges as a tuple of two points in time
 * @param valueRange double range of the slider, defaults to 0.0 - 1.0
 */
@Composable
fun OasisSliderTrack(
  sliderPositions: SliderPositions,
  modifier: Modifier = Modifier,
  colors: OasisSliderColors,
  height: Dp,
  tickSize: Dp = 0.dp,
  adRollMarkers: List<Float>? = null,
  adRollMarkerWidth: Dp = 2.dp,
  bufferedTimeRanges: List<List<Double>>? = null,
  valueRange: ClosedFloatingPointRange<Double> = 0.0..1.0,
) {
  // Ticks reuse the track colours of the side they fall on.
  val inactiveTrackColor = colors.inactiveTrackColor
  val activeTrackColor = colors.activeTrackColor
  val inactiveTickColor = colors.inactiveTrackColor
  val activeTickColor = colors.activeTrackColor

  val secondaryTrackColor = colors.secondaryTrackColor

  Canvas(
    modifier = modifier
      .fillMaxWidth()
      .height(height)
  ) {
    // In RTL the start is the right edge, so fractions grow leftwards: with a width of 200, a
    // fraction of 0.25 gives x = 200 + (0 - 200) * 0.25 = 150.
    val isRtl = layoutDirection == LayoutDirection.Rtl
    val sliderLeft = Offset(0f, center.y)
    val sliderRight = Offset(size.width, center.y)
    val sliderStart = when {
      isRtl -> sliderRight
      else -> sliderLeft
    }
    val sliderEnd = when {
      isRtl -> sliderLeft
      else -> sliderRight
    }

    // The stroke is as thick as the canvas is tall. Round caps stick out half a stroke beyond each
    // end of every line.
    val trackStrokeWidth = height.toPx()
    drawLine(
      color = inactiveTrackColor, start = sliderStart, end = sliderEnd, trackStrokeWidth, cap = StrokeCap.Round
    )

    bufferedTimeRanges?.let { timeRanges ->
      timeRanges.forEach { range ->
        if (range.size <= 1) return@forEach
        // The pair is ordered so that coerceIn gets minimum <= maximum; coerceIn throws
        // IllegalArgumentException otherwise.
        val (minValue, maxValue) = if (range[0] < range[1]) range[0] to range[1] else range[1] to range[0]

        fun coerceInBufferRange(value: Double): Float {
          return value.coerceIn(minValue, maxValue).toFloat()
        }

        val startValue = coerceInBufferRange(range[0])
        val endValue = coerceInBufferRange(range[1])

        // Example: with valueRange 0.0..120.0 and a range of [30, 90], the fractions are 0.25 and
        // 0.75. On a 400 px LTR track, that gives a line from x = 100 to x = 300. Values outside
        // valueRange clamp to 0 or 1.
        val start = calcFraction(valueRange.start.toFloat(), valueRange.endInclusive.toFloat(), startValue)
        val end = calcFraction(valueRange.start.toFloat(), valueRange.endInclusive.toFloat(), endValue)
        val secondaryStart = Offset(sliderStart.x + (sliderEnd.x - sliderStart.x) * start, center.y)
        val secondaryEnd = Offset(sliderStart.x + (sliderEnd.x - sliderStart.x) * end, center.y)

        drawLine(
          color = secondaryTrackColor, start = secondaryStart, end = secondaryEnd, trackStrokeWidth, cap = StrokeCap.Round
        )
      }
    }

    // The active part always starts at the track start and ends at activeRange.endInclusive.
    // activeRange.start is not read.
    val activeRangeStart = Offset(sliderStart.x + (sliderEnd.x - sliderStart.x) * 0f, center.y)
    val activeRangeEnd = Offset(sliderStart.x + (sliderEnd.x - sliderStart.x) * sliderPositions.activeRange.endInclusive, center.y)
    drawLine(
      color = activeTrackColor, start = activeRangeStart, end = activeRangeEnd, trackStrokeWidth, cap = StrokeCap.Round
    )

    // groupBy splits the ticks into at most two lists: those past the active end or below 0, and
    // the rest. Each list is drawn in one drawPoints call with its colour.
    sliderPositions.tickFractions
      .groupBy { fraction ->
        fraction > sliderPositions.activeRange.endInclusive || fraction < 0f
      }
      .forEach { (outsideFraction, list) ->
        drawPoints(
          points = list.map {
            // lerp between the start and end offsets follows the RTL direction as well.
            Offset(lerp(sliderStart, sliderEnd, it).x, center.y)
          },
          pointMode = PointMode.Points,
          color = if (outsideFraction) inactiveTickColor else activeTickColor,
          strokeWidth = tickSize.toPx(),
          cap = StrokeCap.Round,
        )
      }

    adRollMarkers?.run {
      // A marker at exactly 1 or above is dropped; negative values are not filtered.
      filter { it < 1f }
        .forEach {
          // top and bottom lie half a height above the centre line, at the track start and end.
          // lerp picks the point at the marker fraction, and the line runs down one full height.
          // With height 4dp, the marker spans centre - 2dp to centre + 2dp.
          val heightFromPx = height.toPx() / 2
          val top = Offset(sliderStart.x, sliderStart.y - heightFromPx)
          val bottom = Offset(sliderEnd.x, sliderEnd.y - heightFromPx)
          val tickCenter = lerp(top, bottom, it)
          drawLine(
            color = colors.activeTickColor,
            start = tickCenter,
            end = Offset(tickCenter.x, tickCenter.y + height.toPx()),
            strokeWidth = adRollMarkerWidth.toPx()
          )
        }
    }
  }
}

/**
 * Maps pos into 0..1 relative to a..b, returning 0 for an empty span instead of dividing by zero.
 * Example: a = 10, b = 20, pos = 15 gives 0.5, and pos = 25 clamps to 1.
 */
private fun calcFraction(a: Float, b: Float, pos: Float) =
  (if (b - a == 0f) 0f else (pos - a) / (b - a)).coerceIn(0f, 1f)

/** The material3 slider's state as the track draws it: active from the start to the value. */
@OptIn(ExperimentalMaterial3Api::class)
internal fun SliderState.toSliderPositions() = SliderPositions(0f..calcFraction(valueRange.start, valueRange.endInclusive, value))

/** A material3 slider from 0 to 1 drawn with [OasisSliderTrack] in the theme's colours. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun OasisSlider(
  value: Float,
  onValueChange: (Float) -> Unit,
  modifier: Modifier = Modifier,
  adRollMarkers: List<Float>? = null,
  bufferedTimeRanges: List<List<Double>>? = null,
) {
  // The colours are passed by position, so their order must match the OasisSliderColors
  // constructor.
  val colors = OasisSliderColors(
    MaterialTheme.colorScheme.primary,
    MaterialTheme.colorScheme.primary,
    MaterialTheme.colorScheme.surfaceVariant,
    MaterialTheme.colorScheme.onPrimary,
    MaterialTheme.colorScheme.secondary,
  )
  // Slider keeps its default 0..1 range and no valueRange is passed to the track. So buffered
  // ranges given here are read as fractions of the track.
  Slider(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    track = { OasisSliderTrack(it.toSliderPositions(), colors = colors, height = 4.dp, adRollMarkers = adRollMarkers, bufferedTimeRanges = bufferedTimeRanges) },
  )
}

/**
 * The buffer reaches 0.8 while the value is 0.1, so the secondary colour shows past the active
 * part.
 */
@Preview
@Composable
fun OasisSliderTrackBufferedPreview() {
  OasisTheme {
    Column(
      modifier = Modifier
        .background(Color.Black)
        .padding(16.dp)
    ) {
      OasisSlider(
        modifier = Modifier.padding(16.dp),
        value = 0.1f,
        bufferedTimeRanges = listOf(listOf(0.0, 0.8)),
        onValueChange = {})
    }
  }
}

/**
 * Three markers lie beyond the value at 0.1.
 */
@Preview
@Composable
fun OasisSliderTrackAdMarkersPreview() {
  OasisTheme {
    Column(
      modifier = Modifier
        .background(Color.Black)
        .padding(16.dp)
    ) {
      OasisSlider(
        modifier = Modifier.padding(16.dp),
        value = 0.1f,
        adRollMarkers = listOf(0.3f, 0.55f, 0.70f),
        onValueChange = {})
    }
  }
}

/**
 * Buffering and markers drawn together; the markers are painted over the buffered line.
 */
@Preview
@Composable
fun OasisSliderTrackBufferedAdMarkersPreview() {
  OasisTheme {
    Column(
      modifier = Modifier
        .background(Color.Black)
        .padding(16.dp)
    ) {
      OasisSlider(
        modifier = Modifier.padding(16.dp),
        value = 0.1f,
        bufferedTimeRanges = listOf(listOf(0.0, 0.8)),
        adRollMarkers = listOf(0.3f, 0.55f, 0.70f),
        onValueChange = {}
      )
    }
  }
}
