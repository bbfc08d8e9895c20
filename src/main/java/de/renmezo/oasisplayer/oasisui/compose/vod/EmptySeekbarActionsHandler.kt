/*
 * A singleton callback that receives any SeekbarActions value and does nothing.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarActions

internal object EmptySeekbarActionsHandler : Function1<SeekbarActions, Unit> {
    override fun invoke(action: SeekbarActions) {
    }
}
