/*
 * Adapts DaltaLix to the BaseTracker command model. Enabling with an offerId builds a wrapper
 * through the factory and stores it in sdkWrapper. Later commands are routed by type to the
 * wrapper's view or video tracking. Each command's eventType and marketingCode are checked first,
 * and a missing or non-string value raises CommandMissingData.
 */
package de.jalrovik.easytracking.daltalix

import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.TrackerCommand

/**
 * The enum constant's name is passed to BaseTracker as the tracker name, and offerId is the one
 * config key given to it.
 */
open class DaltaLixTracker(
    private val sessionType: DaltaLixType,
    private val factory: DaltaLixFactory
) : BaseTracker(sessionType.name, setOf("offerId")) {

    override val sdkVersion = SDKVersion.version

    /**
     * Re-read from sdkWrapper on every access; it is null when no wrapper exists or sdkWrapper
     * holds another type.
     */
    private val tracker: DaltaLixWrapper? get() = sdkWrapper as? DaltaLixWrapper

    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        // Without an offerId the call returns early and leaves any current wrapper in place.
        val offerId = enableConfig["offerId"] ?: return

        // doDisable runs while the old wrapper is still referenced, before sdkWrapper is
        // overwritten with the new one.
        doDisable()

        sdkWrapper = factory.getDaltaLix(sessionType, offerId, isDebug)
    }



    override fun processTrackerCommand(command: TrackerCommand) {
        // Until doEnable has created a wrapper, every command is ignored, unknown types included;
        // throwUnknown is only reached once enabled.
        val tracker = tracker ?: return

        when (command.type) {
            "trackViewEvent" -> tracker.trackViewEvent(
                marketingCode = requireMarketingCode(command),
                eventType = requireEventType(command)
            )

            "trackVideoEvent" -> tracker.trackVideoEvent(
                marketingCode = requireMarketingCode(command),
                eventType = requireEventType(command)
            )

            else -> command.throwUnknown()
        }
    }

    /**
     * Null means the key is absent; any non-String value, such as an Integer, gets the
     * type-mismatch message instead.
     */
    private fun requireEventType(command: TrackerCommand) =
        command.data["eventType"].let {
            when (it) {
                null -> throw EasyTrackerError.CommandMissingData(command, "eventType",
                    "DaltaLix command `${command.type}` does not contain an eventType")
                !is String -> throw EasyTrackerError.CommandMissingData(command, "eventType",
                    "Invalid data for command `$command` (reason: value of `eventType` is `${String::class.java.name}` but `${it.javaClass.name}` was expected.")
                else -> it
            }
        }

    /**
     * Uses the same checks as requireEventType, so a marketingCode must be present here even
     * though the wrapper's parameter accepts null.
     */
    private fun requireMarketingCode(command: TrackerCommand) =
        command.data["marketingCode"].let {
            when (it) {
                null -> throw EasyTrackerError.CommandMissingData(command, "marketingCode",
                    "DaltaLix command `${command.type}` does not contain a marketingCode")
                !is String -> throw EasyTrackerError.CommandMissingData(command, "marketingCode",
                    "Invalid data for command `$command` (reason: value of `marketingCode` is `${String::class.java.name}` but `${it.javaClass.name}` was expected.")
                else -> it
            }
        }
}
