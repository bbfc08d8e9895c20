package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.view.View

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects a flow of a triple containing the new [OasisControlsView.ControlsType] the new [Context] and the new [View].
 *
 * Delegates each value to [OasisControlsView.updateCurrentView].
 *
 *
 * Input is a triple of
 * - [OasisControlsView.ControlsType]: as the type of the controls
 * - [Context]: as the corresponding context of the [OasisControlsView] for the controls
 * - [View]: as the actual controls view
 *
 * @see OasisControlsView
 * @see Triple
 * @see OasisControlsView.ControlsType
 */
class ControlsTypeCollector(
    private val view: OasisControlsView
) : FlowCollector<Triple<OasisControlsView.ControlsType, Context, View>> {
    override suspend fun emit(value: Triple<OasisControlsView.ControlsType, Context, View>) {
        // The whole triple is passed on as one value, so type, context and view always reach
        // updateCurrentView together and never from different emissions.
        view.updateCurrentView(value)
    }
}
