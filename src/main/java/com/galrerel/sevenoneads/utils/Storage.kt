/*
 * Implements StorageInterface on the default SharedPreferences file. Loads return the given
 * default when the key is absent. Saves and deletes go through one editor created at construction
 * and call apply, which updates memory at once and writes to disk in the background; each then
 * logs at debug level. observe registers a StorageObserver with the preferences and also keeps it
 * in observers, because SharedPreferences holds listeners only weakly and an unreferenced observer
 * could be collected.
 */
package com.galrerel.sevenoneads.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import kotlin.reflect.jvm.jvmName

class Storage(context: Context) : StorageInterface {
    private val TAG = Storage::class.jvmName
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val edit = prefs.edit()
    private val observers = mutableListOf<StorageObserver>()

    /**
     * getString can yield null when null was stored, so the default is returned instead.
     */
    override fun load(key: String, def: String): String = prefs.getString(key, def) ?: def
    /**
     * Like the other typed getters, this throws ClassCastException if the key holds a value of
     * another type.
     */
    override fun load(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)
    override fun load(key: String, def: Float): Float = prefs.getFloat(key, def)
    override fun load(key: String, def: Long): Long = prefs.getLong(key, def)


    override fun save(key: String, value: String) {
        edit.putString(key, value).apply()
        // The log goes through Logger.debug, so it is printed and queued for upload only when
        // DEBUG is enabled.
        Logger.debug(TAG, "Successfully stored [$key : $value] to storage")
    }

    override fun save(key: String, flag: Boolean) {
        edit.putBoolean(key, flag).apply()
        Logger.debug(TAG, "Successfully stored [$key : $flag] to storage")
    }

    override fun save(key: String, value: Float) {
        edit.putFloat(key, value).apply()
        Logger.debug(TAG, "Successfully stored [$key : $value] to storage")
    }

    override fun save(key: String, value: Long) {
        edit.putLong(key, value).apply()
        Logger.debug(TAG, "Successfully stored [$key : $value] to storage")
    }

    override fun delete(key: String) {
        edit.remove(key).apply()
        Logger.debug(TAG, "Successfully deleted $key from storage")
    }

    override fun observe(key: String, callback: () -> Unit) {
        val observer = StorageObserver(key, callback)
        prefs.registerOnSharedPreferenceChangeListener(observer)
        observers.add(observer)
    }
}
