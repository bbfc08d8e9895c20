package de.jalrovik.easytracking

import android.content.Context
import de.jalrovik.easytracking.js.LocalStorageWrapperInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import org.json.JSONTokener

/**
 * The script's `localStorage`, kept in the app's private preferences: each item is stored as the JSON text of its
 * value under the key's text, and an absent item reads as null.
 */
class LocalStorageWrapper(context: Context) : LocalStorageWrapperInterface {

    private val prefs = context.getSharedPreferences("easytracking_local_storage", Context.MODE_PRIVATE)

    override fun setItem(keyName: JsonObjectWrapper, keyValue: JsonObjectWrapper) {
        prefs.edit().putString(keyName.key(), keyValue.jsonString).apply()
    }

    override fun getItem(keyName: JsonObjectWrapper): JsonObjectWrapper =
        JsonObjectWrapper(prefs.getString(keyName.key(), null) ?: "null")

    override fun removeItem(keyName: JsonObjectWrapper) {
        prefs.edit().remove(keyName.key()).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    private fun JsonObjectWrapper.key(): String = JSONTokener(jsonString).nextValue().toString()
}
