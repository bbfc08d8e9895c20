package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.StateViewModel

/**
 * The controls' state (the player's UI state and whether the controls show) and the actions the
 * controls send to the player.
 */
interface ControlsViewModel : StateViewModel<ControlsAction, ControlsState>
