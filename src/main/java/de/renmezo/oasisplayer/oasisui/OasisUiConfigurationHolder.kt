/*
 * A StateHolder for OasisControlsView.Configuration that starts from the given configuration or,
 * by default, a newly constructed Configuration().
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView

class OasisUiConfigurationHolder(
    configuration: OasisControlsView.Configuration = OasisControlsView.Configuration()
) : StateHolder<OasisControlsView.Configuration>(initialState = configuration)
