/*
 * Puts device and app metadata lookup behind one synchronous call.
 */
package de.jalrovik.easytracking.client

import de.jalrovik.easytracking.DeviceModel

interface EasyTrackerDeviceProvider {
    fun get(): DeviceModel
}
