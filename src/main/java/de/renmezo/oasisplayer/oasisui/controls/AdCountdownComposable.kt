/*
 * Draws the ad countdown inside a row, reading the countdown state during composition so the
 * countdown redraws whenever that state changes.
 */
package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import de.renmezo.oasisplayer.oasisui.ad.AdCountdownState
import de.renmezo.oasisplayer.oasisui.compose.ad.AdCountdown

internal class AdCountdownComposable(
    private val adCountdownState: State<AdCountdownState>
) : @Composable (RowScope.() -> Unit) {

    @Composable
    override fun invoke(vodControlsUi: RowScope) {
        AdCountdown(adCountdownState.value)
    }
}
