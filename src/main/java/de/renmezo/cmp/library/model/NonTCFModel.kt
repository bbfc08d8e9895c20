/*
 * Turns JSON consent-event payloads into typed values. Each parser in the companion object takes a
 * nullable string and returns null in three cases: the payload is null, it lacks a "data" object,
 * or org.json throws a JSONException. Otherwise it builds one of the nested data classes. View
 * strings go through InitView.from, so an unknown view becomes a null field rather than a failed
 * parse. The parsers keep no shared state and can be called in any order.
 */
package de.renmezo.cmp.library.model

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the payloads of the non-TCF consent events.
 */
internal class NonTCFModel {

    /**
     * The view named in the `data.view` field of an event.
     */
    enum class InitView(val type: String) {

        Splash("splash"),
        Configuration("configuration"),
        None("none");

        companion object {
            fun from(value: String): InitView? {
                // Scans the constants in order and returns the first whose type matches exactly,
                // so from("splash") gives Splash, while from("Splash") gives null.
                return InitView.values().firstOrNull { it.type == value }
            }
        }
    }

    internal data class InitEvent(
        val view: InitView?,
        val controllerId: String?
    )

    internal data class ConsentsEvent(
        val view: InitView?,
        val consents: Map<String, ConsentData>
    )

    internal data class ConsentData(
        val name: String,
        val isEnabled: Boolean
    )

    internal data class StepEvent(
        val name: String?
    )

    internal companion object {

        const val TAG = "NonTCFModel"

        @Throws(JSONException::class)
        fun parseTopic(payload: String?): CommonModel.Topic? {
            if (payload == null) {
                Log.d(TAG, "Topic payload is null. Returning")
                return null
            }

            return try {
                // Malformed JSON makes the JSONObject constructor throw, and the catch below turns
                // that into null.
                val topic = JSONObject(payload).optString("topic")
                CommonModel.Topic.from(topic)
            } catch (e: JSONException) {
                Log.d(TAG, "CMPModel.Topic JsonException : $e")
                null
            }
        }

        fun parseInitEventData(payload: String?): InitEvent? {
            if (payload == null) {
                Log.d(TAG, "InitEvent payload is null. Returning")
                return null
            }

            return try {
                // The elvis return leaves the whole function with null, and logs nothing, when
                // "data" is absent or not an object.
                val json = JSONObject(payload).optJSONObject("data") ?: return null
                val view = InitView.from(json.optString("view"))
                val controllerId = json.optString("controllerId")
                InitEvent(
                    view = view,
                    controllerId = controllerId
                )
            } catch (e: JSONException) {
                Log.d(TAG, "CMPModel.InitEvent JsonException : $e")
                null
            }
        }

        @Throws(JSONException::class)
        fun parseConsentsEventData(payload: String?): ConsentsEvent? {
            if (payload == null) {
                Log.d(TAG, "ConsentsEvent payload is null. Returning")
                return null
            }

            return try {
                val json = JSONObject(payload).optJSONObject("data") ?: return null
                val view = json.optString("view")
                val result = mutableMapOf<String, ConsentData>()
                // Reads a "data" array nested inside the outer "data" object. If it is missing or
                // not an array, getJSONArray throws and the whole event becomes null.
                val categories = json.getJSONArray("data")
                val categoryCount = categories.length()
                if (categoryCount > 0) {
                    for (number in 0 until categoryCount) {
                        val category = categories.getJSONObject(number)
                        // The safe casts accept only real strings, so a numeric slug or name
                        // leaves the entry out instead of being coerced.
                        val slug = category.opt("categorySlug") as? String
                        val name = category.opt("name") as? String
                        // getJSONObject throws JSONException for a missing or non-object
                        // "consent", so one bad entry ends the whole parse. A missing or
                        // non-boolean status only turns into null.
                        val status = category.getJSONObject("consent").opt("status") as? Boolean
                        // Entries with a missing or mistyped field are skipped
                        if (slug != null && name != null && status != null) {
                            // Entries are keyed by slug, so a repeated slug keeps only the last
                            // entry. For example, "ads" with status true and then false ends up
                            // false.
                            result[slug] = ConsentData(
                                name = name,
                                isEnabled = status
                            )
                        }
                    }
                }
                // An empty category array still yields an event, with an empty consents map.
                ConsentsEvent(
                    view = InitView.from(view),
                    consents = result
                )
            } catch (e: JSONException) {
                Log.d(TAG, "CMPModel.ConsentsEvent JsonException : $e")
                null
            }
        }

        fun parseStepData(payload: String?): StepEvent? {
            if (payload == null) {
                Log.d(TAG, "InitEvent payload is null. Returning")
                return null
            }

            return try {
                val json = JSONObject(payload).optJSONObject("data") ?: return null
                // optString never returns null, so name is non-null here whenever the "data"
                // object exists.
                StepEvent(name = json.optString("name"))
            } catch (e: JSONException) {
                Log.d(TAG, "CMPModel.InitEvent JsonException : $e")
                null
            }
        }
    }
}
