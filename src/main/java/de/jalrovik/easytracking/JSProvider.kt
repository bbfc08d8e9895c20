package de.jalrovik.easytracking

/**
 * In order to be able to load the JS from different Sources e.g. local or remote a JSProvider is
 * used.
 */
interface JSProvider {
    /**
     * Suspends so the script can be loaded from a slow source such as the network. Returns the
     * script text, or null when it cannot be had.
     */
    suspend fun requestJS(): String?
}
