/*
 * Supplies the fullscreen button slot for live controls as a BoxScope content lambda, and taps on
 * the button reach the caller through controlsPublisher.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.FullscreenButton
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView

// Fullscreen toggle, shown only on non-TV devices unless hidden by the configuration.
internal fun LiveControlsFullscreenButtonContent(
    isTv: Boolean,
    configurationState: OasisControlsView.Configuration,
    state: ControlsState,
    controlsPublisher: (ControlsAction) -> Unit,
): @Composable BoxScope.() -> Unit = {
    if (!isTv && !configurationState.hideFullscreenButton) {
        // The icon size is read with dimensionResource inside the composable lambda, since that
        // call needs a composition. In the other case the slot is still passed but emits nothing.
        FullscreenButton(
            isFullscreen = state.isFullscreen,
            fullscreenIconSize = dimensionResource(id = R.dimen.fullscreen_icon_size),
            controlsPublisher = controlsPublisher,
        )
    }
}
