/*
 * Acts as a single UiInterface that forwards its actions and state to every registered UI. It
 * keeps the latest state and actions so that a UI added later starts up to date.
 */
package de.renmezo.oasisplayer.oasisui

import java.util.concurrent.CopyOnWriteArraySet

class UiHolder :
    UiInterface {

    /**
     * Copy-on-write, so a UI can be added or removed during a forEach without an error.
     */
    private val uiInterfaces: MutableSet<UiInterface> = CopyOnWriteArraySet()

    var latestUiState: UiState = defaultUiState()
        private set

    override var actions: UiActions = EmptyUiActions
        set(value) {
            field = value
            uiInterfaces.forEach { it.actions = field }
        }

    override fun setState(state: UiState) {
        latestUiState = state
        uiInterfaces.forEach { it.setState(state) }
    }

    fun addUi(ui: UiInterface) {
        ui.actions = actions
        ui.setState(latestUiState)
        uiInterfaces.add(ui)
    }

    fun removeUi(ui: UiInterface) {
        if (uiInterfaces.remove(ui)) {
            // Only a UI that was actually registered gets detached.
            ui.actions = EmptyUiActions
        }
    }

    fun updateAllUis() {
        uiInterfaces.forEach {
            it.actions = actions
            it.setState(latestUiState)
        }
    }

    fun reset() {
        actions = EmptyUiActions
        setState(defaultUiState())
    }

    fun clear() {
        reset()
        uiInterfaces.clear()
    }
}
