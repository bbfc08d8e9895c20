package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.UiStateData

/**
 * UiState members delegate to underlying, so copy(isVisible = ...) keeps that state.
 */
data class ControlsState(val isVisible: Boolean = true, val underlying: UiState = UiStateData()) : UiState by underlying
