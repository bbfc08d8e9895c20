package de.renmezo.oasisplayer.oasisui.controls

/**
 * The collector of the controls' state that OasisControlsView uses: it tells the view's listeners
 * whether the controls show.
 */
typealias ControlsStateCollector = VisibilityListenerCollector<Unit>
