/*
 * String helpers. mutableMapToString joins entries in map order as unencoded key=v1,v2 pairs
 * separated by "&", e.g. a→[x,y], b→[z] gives "a=x,y&b=z"; null gives "". urlEncodeString
 * form-encodes as UTF-8, and boolToString gives "1" or "0".
 */
package com.galrerel.sevenoneads.utils

import java.net.URLEncoder

object Util {
    fun mutableMapToString(input: MutableMap<String, Array<String>>?): String {
        var result = ""
        input?.let {
            val end = it.size - 1
            var index = 0
            input.forEach { k ->
                val v = k.value.joinToString(",")
                result += "${k.key}=$v"
                // Comparing with end = size - 1 leaves out the "&" after the last pair.
                if (index < end) {
                    result += "&"
                }
                index += 1
            }
        }
        return result
    }

    internal fun urlEncodeString(string: String): String = URLEncoder.encode(string, "utf-8")

    fun boolToString(bool: Boolean) = if (bool) "1" else "0"
}
