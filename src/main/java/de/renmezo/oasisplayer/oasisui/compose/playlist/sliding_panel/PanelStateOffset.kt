package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

/**
 * The offsets of a sliding panel.
 *
 * * [collapsedOffsetRatio] indicates how many times the screen height the offset of the collapsed view is.
 * * [expandedOffsetRatio] indicates how many times the screen height the offset of the expanded view is.
 * * [screenHeight] indicates the screen height.
 * * [collapsedOffset] indicates the right collapsed offset.
 * * [expandedOffset] indicates the right expanded offset.
 *
 */
data class PanelStateOffset(
  var collapsedOffsetRatio: Float = 1f,
  var expandedOffsetRatio: Float = 1f,
  var screenHeight: Float = 0f,
) {
  /**
   * With the default screenHeight of 0, both offsets are 0 whatever the ratios. 607 * 0.84 gives
   * 509.88.
   */
  fun collapsedOffset(): Float = screenHeight * collapsedOffsetRatio

  /**
   * 607 * 0.05 gives 30.35.
   */
  fun expandedOffset(): Float = screenHeight * expandedOffsetRatio
}
