package de.renmezo.oasisplayer.oasisui.vod

/**
 * State of the jump controls.
 */
data class JumpControlsState(
    val isEnabled: Boolean = false,
    val isForwardVisible: Boolean = false,
    val isBackwardVisible: Boolean = false
)
