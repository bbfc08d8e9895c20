/*
 * Holds the Mixpanel version string that MixpanelTracker reports as its sdkVersion.
 */
package de.jalrovik.easytracking.mixpanel

internal class SDKVersion {
    companion object {
        const val version = "5.6.7"
    }
}
