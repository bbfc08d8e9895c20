/*
 * Reads the TCF consent string stored under TCF_PREF_KEY in the app's default shared preferences.
 */
package de.jalrovik.easytracking

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

/**
 * Main default [TcfStringProvider] implementation reading from default [SharedPreferences].
 */
class TcfStringProviderImpl(context: Context) : TcfStringProvider {

    /**
     * Resolved lazily on the first get(), so constructing the provider does no preference lookup.
     */
    private val prefs: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    /**
     * Returns null when nothing is stored under the key.
     */
    override fun get(): String? {
        return prefs.getString(TcfStringProvider.TCF_PREF_KEY, null)
    }

}
