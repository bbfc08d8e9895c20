/*
 * Splits a server parameter string such as "adunit=x&deliver=y" into a map with lowercased keys
 * and unchanged values.
 */
package com.galrerel.sevenoneads.mediation

object AdapterUtils {

    /**
     * Given a query string, returns a map of its key=value components.
     */
    fun splitQueryString(queryString: String): Map<String, String> {
        val queryPairs = LinkedHashMap<String, String>()
        val pairs = queryString.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        pairs.forEach {
            val idx = it.indexOf("=")
            // Segments without "=" are skipped, and a repeated key keeps its last value.
            if (idx < 0) return@forEach
            queryPairs.put(it.substring(0, idx).toLowerCase(), it.substring(idx + 1))
        }

        return queryPairs
    }

}
