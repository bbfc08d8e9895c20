package de.renmezo.oasisplayer.cast

/**
 * Connection status to a Chromecast receiver device.
 */
enum class OasisCastConnectionState {
    /**
     * No registered chromecast device found.
     */
    NoDeviceAvailable,
    /**
     * Not connected to any chromecast
     */
    NotConnected,

    /**
     * In the connecting process
     */
    Connecting,

    /**
     * Connected to a chromecast
     */
    Connected
}
