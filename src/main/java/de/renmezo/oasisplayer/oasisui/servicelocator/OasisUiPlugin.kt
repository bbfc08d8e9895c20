/*
 * Defines the hook an optional UI module uses to register services.
 */
package de.renmezo.oasisplayer.oasisui.servicelocator

import de.renmezo.oasisplayer.InternalOasisApi

@InternalOasisApi
internal interface OasisUiPlugin {
    fun extend(serviceLocator: ServiceLocator)
}
