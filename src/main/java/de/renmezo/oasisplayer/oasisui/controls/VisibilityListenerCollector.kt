package de.renmezo.oasisplayer.oasisui.controls

import kotlinx.coroutines.flow.FlowCollector

/**
 * Notifies listeners of controls visibility state
 * whenever a new [ControlsState] is collected from the flow.
 *
 * The [view] is used to provide registered visibility listeners.
 *
 * Input is the current [ControlsState]
 *
 * @see OasisUiViewListener
 */
class VisibilityListenerCollector<T>(private val view: OasisControlsView) :
    FlowCollector<ControlsState> {
    override suspend fun emit(state: ControlsState) {
        // No filtering happens here: each collected state notifies every listener, even if
        // isVisible did not change.
        view.listeners.forEach { it.onVisibilityChanged(state.isVisible) }
    }
}
