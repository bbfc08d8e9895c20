/*
 * Declares a factory that builds a controls view for a given controls type, plus a replaceable
 * Boolean-returning function.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.view.View

import kotlin.Pair

interface ControlsViewFactory {

    var useCompose: () -> Boolean
    /**
     * The result pairs a controls type with a view, and the view may be null.
     */
    fun createView(context: Context, controlsType: OasisControlsView.ControlsType): Pair<OasisControlsView.ControlsType, View?>
}
