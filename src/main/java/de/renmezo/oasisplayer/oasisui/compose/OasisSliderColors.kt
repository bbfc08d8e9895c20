package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Represents the colors used by a seek bar
 *
 * @property thumbColor Color The color for the thumb
 * @property activeTrackColor Color The color for the active part of the track
 * @property activeTickColor Color The color for active section ticks
 * @property inactiveTrackColor Color The color for the inactive part of the track
 * @property secondaryTrackColor Color The color for a secondary track value
 */

@Immutable
data class OasisSliderColors constructor(
    val thumbColor: Color,
    val activeTrackColor: Color,
    val inactiveTrackColor: Color,
    val activeTickColor: Color,
    val secondaryTrackColor: Color
)
