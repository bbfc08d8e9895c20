package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator

/**
 * Binding for a [ControlsViewFactory] as provider resource for the given [ServiceLocator].
 *
 * Understood as the default controls view factory,
 * the [MobileControlsViewFactory] is always returned.
 *
 * ProviderResource for [ControlsViewFactory].
 *
 * Parameters are [ServiceLocator]
 */
val ControlsViewFactoryBinding: (ServiceLocator) -> ControlsViewFactory =
    { MobileControlsViewFactory() }
