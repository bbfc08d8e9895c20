package de.renmezo.oasisplayer.oasisui

/** The ad part of the UI state. */
interface AdUiState {
    val adCanClickThrough: Boolean
    val adPositionWithinRoll: Double?
    val adRollLength: Double?
    val adHasViewContent: Boolean
}
