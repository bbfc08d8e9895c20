package de.renmezo.oasisplayer.oasisui

internal var instanceCounter = 0

/**
 * Forces skipping of ads, if the actions are provided by the core client implementation.
 */
public fun UiActions.forceSkippingAds() {
    (this as? UiInterfaceProviderImpl.CoreClientUiActions)?.forceSkippingAds()
}
