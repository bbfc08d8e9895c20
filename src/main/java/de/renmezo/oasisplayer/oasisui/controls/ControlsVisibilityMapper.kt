package de.renmezo.oasisplayer.oasisui.controls

/**
 * Extracts the visibility flag from controls state.
 *
 * Input the current [ControlsState]
 *
 */
val ControlsVisibilityMapper = { it: ControlsState -> it.isVisible }
