package de.jalrovik.easytracking.client

/**
 * Suspending, so implementations may wait on lookups before returning.
 */
interface EasyTrackerContextProvider {
    /**
     * Delivers the client's context for the current interaction
     */
    suspend fun get(): Map<String, Any>
}
