package de.jalrovik.easytracking

/**
 * Interface for providing the advertising ID of the device.
 */
internal interface AdvertisingIdProvider {

    /**
     * Gets the advertising ID of the device.
     *
     * @return The advertising ID of the device (GAID).
     */
    fun get(): String?
}
