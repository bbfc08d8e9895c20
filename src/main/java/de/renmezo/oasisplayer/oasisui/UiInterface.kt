/*
 * The contract a UI meets: it takes an action handler and state updates.
 */
package de.renmezo.oasisplayer.oasisui

interface UiInterface {
    var actions: UiActions

    fun setState(state: UiState)
}
