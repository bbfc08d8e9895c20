/*
 * YieldProbe network manager that, besides the base config parsing, keeps the config's pricePoint,
 * "nobucket" when absent; the value stays null until parseNetworkConfig has run.
 */
package com.galrerel.sevenoneads.headerbidding

import android.content.Context
import org.json.JSONObject

class YieldProbeManager(context: Context, slotClass: Class<YieldProbeSlot>, networkConfig: JSONObject?) : NetworkManager<YieldProbeSlot>(context, slotClass, networkConfig) {
    var pricePoint: String? = null
        private set

    override val name: String
        get() = "YieldProbe"

    public override fun parseNetworkConfig(networkConfig: JSONObject) {
        super.parseNetworkConfig(networkConfig)
        pricePoint = YieldProbeParser.parsePricePoint(networkConfig)
    }
}
