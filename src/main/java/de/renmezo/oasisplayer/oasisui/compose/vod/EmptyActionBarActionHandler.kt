/*
 * A singleton callback that accepts any ActionBarAction and ignores it completely.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction

internal object EmptyActionBarActionHandler : Function1<ActionBarAction, Unit> {
    override fun invoke(action: ActionBarAction) {
    }
}
