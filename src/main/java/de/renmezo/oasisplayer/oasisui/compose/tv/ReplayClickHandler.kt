/*
 * Click callback that publishes ActionBarAction.Replay through the supplied publisher on every
 * invocation.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction

private class ReplayClickHandler(
    private val actionBarPublisher: (ActionBarAction) -> Unit
) : () -> Unit {
    override fun invoke() {
        actionBarPublisher(ActionBarAction.Replay)
    }
}
