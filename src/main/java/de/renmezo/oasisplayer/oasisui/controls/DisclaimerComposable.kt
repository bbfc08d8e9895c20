/*
 * Draws the disclaimer inside a row, reading the disclaimer state during composition so the
 * disclaimer redraws whenever that state changes.
 */
package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import de.renmezo.oasisplayer.oasisui.compose.vod.Disclaimer
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerState

internal class DisclaimerComposable(
    private val disclaimerState: State<DisclaimerState>
) : @Composable (RowScope.() -> Unit) {

    @Composable
    override fun invoke(vodControlsUi: RowScope) {
        Disclaimer(disclaimerState.value)
    }
}
