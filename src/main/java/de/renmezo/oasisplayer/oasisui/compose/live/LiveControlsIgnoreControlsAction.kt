/*
 * No-op ControlsAction handler that discards every action passed to it.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import de.renmezo.oasisplayer.oasisui.controls.ControlsAction

internal object LiveControlsIgnoreControlsAction : (ControlsAction) -> Unit {
    override fun invoke(it: ControlsAction) {}
}
