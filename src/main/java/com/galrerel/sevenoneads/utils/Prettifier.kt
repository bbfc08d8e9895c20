/*
 * Renders a nullable map of string arrays on one line, e.g. a→[x, y] gives "{ [a: [x, y]] }". An
 * empty map gives "{}" and null gives "".
 */
package com.galrerel.sevenoneads.utils

import java.util.Arrays

object Prettifier {
    fun transform(input: Map<String, Array<String>>?): String {
        var result = ""

        if (input == null) {
            return result
        }

        result += "{"

        for (entry in input) {
            val key = entry.key
            val values = Arrays.toString(entry.value)
            result += " [$key: $values] "
        }

        result += "}"
        return result
    }
}
