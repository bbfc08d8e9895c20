package de.jalrovik.easytracking.adjust

/**
 * The two possible environments in which the Adjust SDK operate.
 */
internal enum class AdjustEnvironment {
    /**
     * Lowercase names matter: AdjustTracker parses the enable config with valueOf.
     */
    production,
    sandbox
}
