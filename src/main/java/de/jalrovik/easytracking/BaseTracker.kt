package de.jalrovik.easytracking

/**
 * Base of the SDK trackers: routes the "enable" command (data `value` and `config`) to [doEnable] or [doDisable]
 * and every other command to [processTrackerCommand]. Enabling needs every key of [requiredConfigKeys] in the
 * config, unless the tracker is [preconfigured].
 */
abstract class BaseTracker(
    override val identifier: String,
    private val requiredConfigKeys: Set<String>,
    private val preconfigured: Boolean = false
) : EasyTrackerInterface {

    var sdkWrapper: SDKWrapper? = null

    override val sdkVersion: String = ""

    override val isEnabled: Boolean
        get() = sdkWrapper != null

    override var activityLifecycleWrapper: ActivityLifecycleWrapper? = null

    override var isDebug: Boolean = false
        set(value) {
            field = value
            sdkWrapper?.setDebug(value)
        }

    override var errorCallback: ((TrackerCommand, Error) -> Unit)? = null

    override fun process(command: TrackerCommand) {
        if (command.type != "enable") {
            processTrackerCommand(command)
            return
        }
        if (command.requireData<Boolean>("value")) {
            @Suppress("UNCHECKED_CAST")
            val config = (command.get("config") as? Map<String, Any?>).orEmpty()
                .mapNotNull { (key, value) -> value?.let { key to it.toString() } }.toMap()
            if (!preconfigured) {
                requiredConfigKeys.firstOrNull { it !in config }?.let {
                    throw EasyTrackerError.CommandMissingData(command, it, "Missing config `$it` to enable `$identifier`")
                }
            }
            doEnable(command, config)
        } else {
            doDisable()
        }
    }

    abstract fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>)

    /**
     * Destroys the current SDK wrapper, if any.
     */
    protected open fun doDisable() {
        sdkWrapper?.destroy()
        sdkWrapper = null
    }

    abstract fun processTrackerCommand(command: TrackerCommand)
}
