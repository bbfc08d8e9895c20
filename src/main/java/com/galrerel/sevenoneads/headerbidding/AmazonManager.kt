/*
 * AmazonManager is the network manager for Amazon slots. It adds the app key to the config parsing
 * done by NetworkManager, and during extra setup it registers that key with AdRegistration. It
 * also passes the base class's debug and testing flags on to the SDK.
 */
package com.galrerel.sevenoneads.headerbidding

import android.content.Context

import com.amazon.device.ads.AdRegistration
import com.galrerel.sevenoneads.utils.Logger

import org.json.JSONObject

class AmazonManager(
    context: Context,
    slotClass: Class<AmazonSlot>,
    networkConfig: JSONObject?
) : NetworkManager<AmazonSlot>(context, slotClass, networkConfig) {

    private val name = "Amazon"

    var appKey: String? = null
        private set

    override fun getName(): String {
        return name
    }

    /**
     * The base parsing runs first, and the app key is read afterwards from the same object.
     */
    override fun parseNetworkConfig(networkConfig: JSONObject) {
        super.parseNetworkConfig(networkConfig)
        appKey = AmazonParser.parseAppKey(networkConfig)
    }

    override fun additionalInitialization() {
        Logger.debug(TAG, "Amazon additional initialization started.")

        // Registration happens only when appKey is not null; otherwise only a warning is logged.
        appKey?.let {
            AdRegistration.getInstance(it, context)
        } ?: Logger.warning(TAG, "Failed to create AdRegistration instance: AppKey is not set")

        if (isDebug) {
            AdRegistration.enableLogging(true)
        }

        if (isTesting) {
            AdRegistration.enableTesting(true)
        }
    }

    fun setGeoEnabled(enabled: Boolean) {
        AdRegistration.useGeoLocation(enabled)
    }
}
