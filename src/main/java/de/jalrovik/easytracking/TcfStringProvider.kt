package de.jalrovik.easytracking

/**
 * Provides the TCF consent string.
 */
interface TcfStringProvider {

    /**
     * Returns null when no consent string is stored.
     */
    fun get(): String?

    companion object {

        // Key under which the IAB TCF consent string is stored in preferences.
        const val TCF_PREF_KEY = "IABTCF_TCString"
    }

}
