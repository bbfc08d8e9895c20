/*
 * No-op ActionBarAction handler that discards every action passed to it.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction

internal object LiveControlsIgnoreActionBarAction : (ActionBarAction) -> Unit {
    override fun invoke(it: ActionBarAction) {}
}
