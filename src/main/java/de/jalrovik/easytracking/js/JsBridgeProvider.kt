/*
 * Suspending factory for a JsBridgeWrapper that the caller then initializes.
 */
package de.jalrovik.easytracking.js

internal interface JsBridgeProvider {
    suspend fun create(): JsBridgeWrapper
}
