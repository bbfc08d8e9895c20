/*
 * AmazonParser holds static helpers that read the Amazon config block, app key and slot size from
 * JSON. A missing width or height comes back as 0 from optInt, which AmazonSlot treats as having
 * no size.
 */
package com.galrerel.sevenoneads.headerbidding

import org.json.JSONObject

abstract class AmazonParser : Parser() {

    companion object {
        val KEY_CONFIG = "amazon"
        val KEY_APPKEY = "appKey"
        val KEY_WIDTH = "width"
        val KEY_HEIGHT = "height"

        fun parseConfig(obj: JSONObject): JSONObject = Parser.parseObject(obj, KEY_CONFIG)

        fun parseAppKey(obj: JSONObject): String = obj.optString(KEY_APPKEY)

        fun parseWidth(obj: JSONObject): Int = obj.optInt(KEY_WIDTH)

        fun parseHeight(obj: JSONObject): Int = obj.optInt(KEY_HEIGHT)

    }
}
