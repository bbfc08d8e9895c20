/*
 * A singleton callback that receives any ControlsAction and does nothing.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import de.renmezo.oasisplayer.oasisui.controls.ControlsAction

internal object EmptyControlsActionHandler : Function1<ControlsAction, Unit> {
    override fun invoke(action: ControlsAction) {
    }
}
