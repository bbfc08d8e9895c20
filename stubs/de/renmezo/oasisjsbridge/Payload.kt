// Stand-in for the maker's JS bridge (not served), which hands on to Mozilla Rhino: read access to JSON that came
// from JS, on org.json.
package de.renmezo.oasisjsbridge

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

sealed class Payload {
    abstract fun toJsonString(): String
}

internal fun parsePayload(json: String): Payload? = try {
    when (val value = JSONTokener(json).nextValue()) {
        is JSONObject -> PayloadObject(value)
        is JSONArray -> PayloadArray(value)
        else -> null
    }
} catch (e: JSONException) {
    null
}

class PayloadObject internal constructor(private val json: JSONObject) : Payload() {
    fun getString(key: String): String? = json.opt(key) as? String

    fun getInt(key: String): Int? = (json.opt(key) as? Number)?.toInt()

    fun getBoolean(key: String): Boolean? = json.opt(key) as? Boolean

    fun getObject(key: String): PayloadObject? = (json.opt(key) as? JSONObject)?.let(::PayloadObject)

    /** Follows [path], object keys and array indices, from this object. */
    fun getObject(path: Array<out Any>): PayloadObject? = (at(path) as? JSONObject)?.let(::PayloadObject)

    fun getArray(path: Array<out Any>): PayloadArray? = (at(path) as? JSONArray)?.let(::PayloadArray)

    /** Nested objects become maps and arrays lists; null members are left out. */
    @Suppress("UNCHECKED_CAST")
    fun toMap(): Map<String, Any> = plain(json) as Map<String, Any>

    override fun toJsonString(): String = json.toString()

    private fun at(path: Array<out Any>): Any? = path.fold(json as Any?) { node, step ->
        when (node) {
            is JSONObject -> node.opt(step.toString())
            is JSONArray -> (step as? Int)?.let(node::opt)
            else -> null
        }
    }

    companion object {
        fun fromJsonString(json: String): PayloadObject? = parsePayload(json) as? PayloadObject

        fun fromMap(map: Map<String, Any?>): PayloadObject = PayloadObject(JSONObject(JsonObjectWrapper(map).jsonString))
    }
}

class PayloadArray internal constructor(private val json: JSONArray) : Payload() {
    val count: Int get() = json.length()

    fun getObject(index: Int): PayloadObject? = (json.opt(index) as? JSONObject)?.let(::PayloadObject)

    override fun toJsonString(): String = json.toString()
}

private fun plain(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().mapNotNull { key -> plain(value.opt(key))?.let { key to it } }.toMap()
    is JSONArray -> List(value.length()) { plain(value.opt(it)) }
    JSONObject.NULL -> null
    else -> value
}
