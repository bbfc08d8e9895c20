package de.jalrovik.easytracking.daltalix

internal class SDKVersion {
    companion object {
        /**
         * Reported by DaltaLixTracker as its sdkVersion.
         */
        const val version = "2.3.2"
    }
}
