package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.container.BottomContainerAdapter
import de.renmezo.oasisplayer.oasisui.playlist.BottomContainerPlaylistViewAdapter
import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator

/**
 * Provides a binding for default BottomContainerAdapter.
 *
 * ProviderResource for [BottomContainerAdapter].
 *
 * Always returns a new [BottomContainerPlaylistViewAdapter].
 *
 * @see [BottomContainerAdapter]
 * @see [BottomContainerPlaylistViewAdapter]
 */
val BottomContainerAdapterBinding: (ServiceLocator) -> BottomContainerAdapter = {
    BottomContainerPlaylistViewAdapter()
}
