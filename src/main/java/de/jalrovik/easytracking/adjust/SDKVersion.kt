/*
 * Holds the version string that AdjustTracker reports as its sdkVersion.
 */
package de.jalrovik.easytracking.adjust

class SDKVersion {
    companion object {
        const val version = "4.37.0"
    }
}
