package de.jalrovik.easytracking

/**
 * The part of a tracker that talks to its vendor SDK.
 */
interface SDKWrapper {
    fun destroy() {}

    fun setDebug(debug: Boolean) {}
}
