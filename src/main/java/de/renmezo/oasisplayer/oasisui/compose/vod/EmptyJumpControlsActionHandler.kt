/*
 * A singleton callback that accepts any JumpControlsAction and performs no work.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import de.renmezo.oasisplayer.oasisui.vod.JumpControlsAction

internal object EmptyJumpControlsActionHandler : Function1<JumpControlsAction, Unit> {
    override fun invoke(action: JumpControlsAction) {
    }
}
