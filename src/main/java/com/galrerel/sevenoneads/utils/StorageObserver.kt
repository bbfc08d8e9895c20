/*
 * Preference change listener that runs its callback only when the changed key equals the observed
 * one. A null key, or any other key, is ignored.
 */
package com.galrerel.sevenoneads.utils

import android.content.SharedPreferences

class StorageObserver(
        private val observedKey: String,
        private val callback: () -> Unit,
) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == observedKey) {
            callback()
        }
    }

}
