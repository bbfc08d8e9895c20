package de.jalrovik.easytracking

/**
 * Tracker without external SDK. There is no logic in there.
 */
class SDKLessTracker(identifier: String) : BaseTracker(identifier, emptySet()) {

    override var isEnabled: Boolean = false

    /**
     * The config is ignored; only the enabled flag changes.
     */
    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        isEnabled = true
    }

    public override fun doDisable() {
        isEnabled = false
    }

    override fun processTrackerCommand(command: TrackerCommand) {
        // Commands are ignored.
    }

}
