package de.renmezo.oasisplayer.tv

import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.servicelocator.OasisUiPlugin
import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator
import de.renmezo.oasisplayer.widget.control.TvPlayPauseViewModel

/**
 * The player UI's TV part, which the controls load by name on TV devices (loadOasisTvUiPlugin). It
 * registers what only the TV screens use: the view model of the TV play/pause button.
 */
internal class OasisTvUiPlugin : OasisUiPlugin {
    override fun extend(serviceLocator: ServiceLocator) {
        serviceLocator.constant(TvPlayPauseViewModel(serviceLocator.get<ControlsViewModel>()))
    }
}
