/*
 * A function object used as the callback for a focus change. It records which composable has focus
 * and may show the controls. isVisible is fixed when the handler is built, so it never tracks
 * later visibility changes.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.runtime.MutableState

import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction

/**
 * Stores the newly focused composable and, when the controls are visible, publishes
 * [ControlsAction.Show].
 */
internal class FocusedComposableHandler(
    private val isVisible: Boolean,
    private val controlsPublisher: (ControlsAction) -> Unit,
    private val focusedComposableStateDelegate: MutableState<FocusedComposable>
) : (FocusedComposable) -> Unit {
    override fun invoke(composable: FocusedComposable) {
        // The focus state is written whether or not the controls are visible. A handler built
        // while the controls are hidden records focus but never publishes Show.
        focusedComposableStateDelegate.value = composable
        if (isVisible) {
            controlsPublisher(ControlsAction.Show)
        }
    }
}
