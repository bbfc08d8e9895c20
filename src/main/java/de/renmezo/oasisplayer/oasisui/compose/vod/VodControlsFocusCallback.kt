/*
 * Records the newly focused composable in shared state and, only when the isVisible flag captured
 * at construction is true, publishes Show; the TV seek bar receives it as its focus updater.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.runtime.MutableState

import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction

internal class VodControlsFocusCallback(
    private val isVisible: Boolean,
    private val controlsPublisher: (ControlsAction) -> Unit,
    private val focusedComposableState: MutableState<FocusedComposable>
) : (FocusedComposable) -> Unit {

    override fun invoke(composable: FocusedComposable) {
        focusedComposableState.value = composable
        if (isVisible) {
            controlsPublisher(ControlsAction.Show)
        }
    }
}
