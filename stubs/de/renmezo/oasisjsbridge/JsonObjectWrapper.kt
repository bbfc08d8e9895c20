// Stand-in for the maker's JS bridge (not served), which hands on to Mozilla Rhino: a value that crosses between
// Kotlin and JS as JSON text. JS receives it parsed; Kotlin receives what JSON.stringify gives.
package de.renmezo.oasisjsbridge

import kotlinx.serialization.json.JsonElement
import org.json.JSONObject

class JsonObjectWrapper(json: String) {
    @get:JvmName("jsonStringValue")
    val jsonString: String = json

    /** Values become JSON: wrappers as they are, maps as objects, arrays and lists as arrays; Undefined is left out. */
    constructor(vararg pairs: Pair<String, Any?>) : this(mapOf(*pairs))
    constructor(map: Map<String, Any?>) : this(toJson(map)!!)
    constructor(list: List<*>) : this(toJson(list)!!)
    constructor(array: Array<*>) : this(toJson(array)!!)

    fun getJsonString(): String = jsonString

    /** The value as JS source. */
    fun toJsString(): String = if (this === Undefined) "undefined" else jsonString

    override fun toString() = toJsString()

    companion object {
        /** JS undefined: left out of objects, passed to JS as undefined; its JSON text is null. */
        @JvmField
        val Undefined = JsonObjectWrapper("null")
    }
}

/** JSON text of [value], or null where JSON leaves it out (Undefined). */
internal fun toJson(value: Any?): String? = when {
    value == null -> "null"
    value === JsonObjectWrapper.Undefined -> null
    value is JsonObjectWrapper -> value.jsonString
    value is JsonElement -> value.toString()
    value is Boolean -> value.toString()
    value is Double && !value.isFinite() || value is Float && !value.isFinite() -> "null"
    value is Number -> value.toString()
    value is Map<*, *> -> value.entries.mapNotNull { (key, item) -> toJson(item)?.let { JSONObject.quote(key.toString()) + ":" + it } }
        .joinToString(",", "{", "}")
    value is Iterable<*> -> value.joinToString(",", "[", "]") { toJson(it) ?: "null" }
    value.javaClass.isArray -> toJson(List(java.lang.reflect.Array.getLength(value)) { java.lang.reflect.Array.get(value, it) })
    else -> JSONObject.quote(value.toString())
}

fun JsonObjectWrapper.toPayload(): Payload? = parsePayload(jsonString)

fun JsonObjectWrapper.toPayloadObject(): PayloadObject? = toPayload() as? PayloadObject

fun JsonObjectWrapper.toPayloadArray(): PayloadArray? = toPayload() as? PayloadArray
