@file:JvmName("EasyTrackerInterfaceKt")

package de.jalrovik.easytracking

/**
 * Processes a tracking command with the given params.
 */
fun EasyTrackerInterface.process(command: String, vararg params: Pair<String, Any>) {
    // Duplicate keys in params keep the last value, since toMap overwrites. The provider is always
    // this tracker's own identifier.
    process(TrackerCommand(identifier, command, params.toMap()))
}

/**
 * Processes tracking command by mapping params.
 */
fun EasyTrackerInterface.process(command: String, params: Map<String, Any>) {
    process(TrackerCommand(identifier, command, params))
}

/**
 * Enables the tracker.
 *
 * @param config additional configuration (map of String to String)
 */
fun EasyTrackerInterface.enable(vararg config: Pair<String, String>) {
    enable(config.toMap())
}

/**
 * Same as [EasyTrackerInterface.enable] but with additional configuration map.
 *
 * @param config additional configuration (map of String to String)
 */
fun EasyTrackerInterface.enable(config: Map<String, String>) {
    process("enable", "value" to true, "config" to config)
}

/**
 * Disables the tracker.
 */
fun EasyTrackerInterface.disable() {
    // Disabling sends the same "enable" command type, with value false and no config.
    process("enable", "value" to false)
}
