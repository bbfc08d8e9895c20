/*
 * Carries one command (provider, type and data map), with typed lookups into the data and a parser
 * from a bridge payload.
 */
package de.jalrovik.easytracking

import de.renmezo.oasisjsbridge.PayloadObject

data class TrackerCommand(val provider: String, val type: String, val data: Map<String, Any> = mapOf()) {

    /**
     * Throws CommandMissingData both when the key is absent and when its value is not a V; for
     * example, an Int stored where a String is requested fails.
     */
    inline fun <reified V> requireData(key: String, lazyMessage: () -> String = { "Missing value for `$key` in command `$this`" }): V {
        val value = data[key] ?: throw EasyTrackerError.CommandMissingData(this, key, lazyMessage())

        if (value is V) {
            return value
        } else {
            throw EasyTrackerError.CommandMissingData(this, key,
                    "Invalid data for command `$this` (reason: value of `$key` is `${value::class.java.name}` " +
                            "but `${V::class.java.name}` was expected.")
        }
    }

    fun get(key: String): Any? {
        return data[key]
    }

    /**
     * The Nothing return type lets callers use it as an expression, such as the else branch of a
     * when.
     */
    fun throwUnknown(): Nothing {
        throw EasyTrackerError.UnknownCommandType(this)
    }

    companion object {

        /**
         * Returns null if provider or type is missing, while a missing data object yields an empty
         * map.
         */
        fun fromPayloadObject(payload: PayloadObject): TrackerCommand? {
            val provider = payload.getString("provider") ?: return null
            val type = payload.getString("type") ?: return null
            val data = payload.getObject("data")?.toMap()
            return TrackerCommand(provider, type, data ?: emptyMap())
        }

    }

}
