/*
 * Turns generic TrackerCommands into calls on an AdjustWrapper. Enabling with an appToken and
 * environment builds a fresh wrapper through the factory, while preconfigured mode creates one at
 * construction with only the debug flag. processTrackerCommand dispatches on the command type,
 * checks that the required entries of command.data are present Strings, and throws
 * CommandMissingData otherwise. Commands that arrive while no AdjustWrapper is set are dropped
 * silently.
 */
package de.jalrovik.easytracking.adjust

import android.app.Application

import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.TrackerCommand

/**
 * Tracker implementation for adjust SDK.
 * This tracker sends all received tracking commands to a tracker instance.
 */
open class AdjustTracker : BaseTracker {

    /**
     * Reported version comes from SDKVersion, not queried from the Adjust SDK.
     */
    override val sdkVersion: String = SDKVersion.version

    /*
     * Private properties.
     */

    private val factory: AdjustFactory

    /*
     * Private convenience accessors.
     */

    private val tracker: AdjustWrapper?
        get() = when (sdkWrapper) {
            is AdjustWrapper -> sdkWrapper as AdjustWrapper
            else -> null
        }

    /**
     * Default constructor.
     *
     * @param context An Android app context.
     */
    constructor(context: Application) : this(factory = AdjustFactoryDefault(context), preconfigured = false)

    /**
     * Creates a tracker instance with a custom [factory].
     */
    internal constructor(factory: AdjustFactory, preconfigured: Boolean) : super(trackerIdentifier, setOf(APP_TOKEN, ENVIRONMENT), preconfigured) {
        this.factory = factory

        // Preconfigured trackers get their wrapper here and need no enable config; others stay
        // without a wrapper until doEnable runs.
        if (preconfigured) {
            this.sdkWrapper = factory.getAdjust(isDebug)
        }
    }

    /*
     * BaseTracker
     */

    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        // A missing appToken or environment makes enabling a silent no-op that keeps the current
        // wrapper.
        val appToken = enableConfig[APP_TOKEN] ?: return
        // Enum valueOf is case-sensitive: "sandbox" maps to sandbox, but "Sandbox" throws
        // IllegalArgumentException instead of returning.
        val environment = enableConfig[ENVIRONMENT]?.let { AdjustEnvironment.valueOf(it) } ?: return

        // Runs the disable path before building the new wrapper, so re-enabling with another token
        // or environment goes through doDisable first.
        doDisable()
        // The lifecycle wrapper may be null, in which case the new SDK instance gets no resume or
        // pause calls.
        sdkWrapper = factory.getAdjust(activityLifecycleWrapper, appToken, environment, isDebug)
    }

    override fun processTrackerCommand(command: TrackerCommand) {
        // Ignore commands if not enabled.
        val tracker = this.tracker ?: return

        // Unknown types reach throwUnknown only when a wrapper exists; before enabling they are
        // ignored like the rest.
        when (command.type) {
            AdjustCommandType.trackEvent -> processTrackEvent(command)
            AdjustCommandType.trackThirdPartySharing -> processTrackThirdPartySharing(command)
            AdjustCommandType.addSessionPartnerParameter -> processAddSessionPartnerParameter(command)
            AdjustCommandType.removeSessionPartnerParameter -> processRemoveSessionPartnerParameter(command)
            else -> command.throwUnknown()
        }
    }

    /*
     * Private Adjust specific command processing.
     */

    private fun processTrackEvent(command: TrackerCommand) {
        // An absent key and a null value both throw; a present non-String value, such as Int 5,
        // throws below with the class names.
        val eventToken = command.data[EVENT_TOKEN_KEY]
            ?: throw EasyTrackerError.CommandMissingData(command, EVENT_TOKEN_KEY, "Invalid data for command `$command` (reason: key `$EVENT_TOKEN_KEY` not set or null).")
        if (eventToken !is String) {
            throw EasyTrackerError.CommandMissingData(command, EVENT_TOKEN_KEY, "Invalid data for command `$command` (reason: value of `$EVENT_TOKEN_KEY` is `${String::class.java.name}` but `${eventToken.javaClass.name}` was expected.")
        }

        // The safe call re-reads the getter; processTrackerCommand has already made sure a wrapper
        // exists.
        tracker?.trackEvent(eventToken)
    }

    private fun processTrackThirdPartySharing(command: TrackerCommand) {
        val thirdParties = command.data[EVENT_THIRD_PARTIES_KEY]
            ?: throw EasyTrackerError.CommandMissingData(command, EVENT_THIRD_PARTIES_KEY, "Invalid data for command `$command` (reason: key `$EVENT_THIRD_PARTIES_KEY` not set or null).")

        // The third-party data is only printed, not forwarded to the SDK.
        print(thirdParties)
    }

    /**
     * Key is checked before value, so a command missing both reports the key entry.
     */
    private fun processAddSessionPartnerParameter(command: TrackerCommand) {
        val key = command.data[EVENT_KEY_KEY]
            ?: throw EasyTrackerError.CommandMissingData(command, EVENT_KEY_KEY, "Invalid data for command `$command` (reason: key `$EVENT_KEY_KEY` not set or null).")
        if (key !is String) {
            throw EasyTrackerError.CommandMissingData(command, EVENT_KEY_KEY, "Invalid data for command `$command` (reason: value of `$EVENT_KEY_KEY` is `${String::class.java.name}` but `${key.javaClass.name}` was expected.")
        }
        val value = command.data[EVENT_VALUE_KEY]
            ?: throw EasyTrackerError.CommandMissingData(command, EVENT_VALUE_KEY, "Invalid data for command `$command` (reason: key `$EVENT_VALUE_KEY` not set or null).")
        if (value !is String) {
            throw EasyTrackerError.CommandMissingData(command, EVENT_VALUE_KEY, "Invalid data for command `$command` (reason: value of `$EVENT_VALUE_KEY` is `${String::class.java.name}` but `${value.javaClass.name}` was expected.")
        }

        tracker?.addSessionPartnerParameter(key, value)
    }

    /**
     * Same key rule as adding; the value entry is not read here.
     */
    private fun processRemoveSessionPartnerParameter(command: TrackerCommand) {
        val key = command.data[EVENT_KEY_KEY]
            ?: throw EasyTrackerError.CommandMissingData(command, EVENT_KEY_KEY, "Invalid data for command `$command` (reason: key `$EVENT_KEY_KEY` not set or null).")
        if (key !is String) {
            throw EasyTrackerError.CommandMissingData(command, EVENT_KEY_KEY, "Invalid data for command `$command` (reason: value of `$EVENT_KEY_KEY` is `${String::class.java.name}` but `${key.javaClass.name}` was expected.")
        }

        tracker?.removeSessionPartnerParameter(key)
    }

    /*
     * Inner classes
     */

    companion object {
        //Tracker
        const val trackerIdentifier = "adjust"

        //Enable config
        const val APP_TOKEN = "appToken"
        const val ENVIRONMENT = "environment"

        //Event type
        const val EVENT_KEY_KEY = "key"
        /**
         * Keys read from command.data; "key" and "value" are shared by the add and remove
         * partner-parameter commands.
         */
        const val EVENT_TOKEN_KEY = "eventToken"
        const val EVENT_THIRD_PARTIES_KEY = "thirdParties";
        const val EVENT_VALUE_KEY = "value";
    }
}
