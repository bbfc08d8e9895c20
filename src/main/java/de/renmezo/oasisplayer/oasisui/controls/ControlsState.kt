package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.UiStateData

/**
 * UiState members delegate to uiState, so copy(isVisible = ...) keeps that state.
 */
internal data class ControlsState(val isVisible: Boolean = true, private val uiState: UiState = UiStateData()) : UiState by uiState
