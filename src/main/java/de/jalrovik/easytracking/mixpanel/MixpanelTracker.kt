/*
 * Turns generic tracker commands into calls on a Mixpanel wrapper. Enabling with a config that
 * holds a token replaces the wrapper with a new one built by the factory. Until then, every
 * command and push-token registration does nothing, because the wrapper getter yields null.
 * Dispatch reads typed values from the command data. It throws CommandMissingData when a required
 * key is absent or has the wrong type, and passes unknown types to the command's throwUnknown.
 */
package de.jalrovik.easytracking.mixpanel

import android.content.Context
import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.TrackerCommand
import org.json.JSONException
import org.json.JSONObject

/**
 * Decorator for the Mixpanel SDK.
 *
 * Automatically parse tracker commands, and call the corresponding methods on the specific SDK
 */
class MixpanelTracker internal constructor(private val factory: MixpanelFactory) : BaseTracker("mixpanel", setOf("token")) {

    override val sdkVersion = SDKVersion.version

    /**
     * This is null before enabling, and also when the stored wrapper is of another type. In both
     * cases the methods below silently do nothing.
     */
    private val tracker: MixpanelWrapper?
        get() = sdkWrapper as? MixpanelWrapper

    companion object {
        /**
         * Matches the name passed to BaseTracker in the class header.
         */
        const val trackerIdentifier = "mixpanel"

        const val EVENT_KEY = "eventName"
        const val PROPERTIES_KEY = "properties"
        const val PROPERTY_KEY = "property"
        const val VALUE_KEY = "value"

        const val CONFIG_TOKEN_KEY = "token"
    }

    // Default constructor
    constructor(context: Context) : this(MixpanelFactoryDefault(context))


    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        // A config without a token leaves the current wrapper untouched. With a token, doDisable
        // runs before the factory's new wrapper is stored, and the current isDebug value is passed
        // along.
        enableConfig[CONFIG_TOKEN_KEY]?.let {
            doDisable()
            sdkWrapper = factory.getMixpanel(it, isDebug)
        }

    }

    override fun registerDevicePushToken(token: String?) {
        tracker?.registerDevicePushToken(token)
    }

    @Throws(JSONException::class)
    override fun processTrackerCommand(command: TrackerCommand) {
        // The wrapper is read once here, so each command uses a single instance.
        tracker?.let { tracker ->

            when(command.type) {
                MixpanelCommandType.track -> processTrack(command)
                MixpanelCommandType.flush -> tracker.flush()

                MixpanelCommandType.append  -> tracker.append(requireProperty(command), requireValue(command))
                // Only increment takes a numeric value, and it has a default. The other property
                // commands require a string value.
                MixpanelCommandType.increment -> tracker.increment(requireProperty(command), requireIncrementValue(command))
                MixpanelCommandType.set -> tracker.set(requireProperty(command), requireValue(command))
                // The value string is passed through unparsed. MixpanelSDK parses it as a JSON
                // array and may throw JSONException.
                MixpanelCommandType.union -> tracker.union(requireProperty(command), requireValue(command))
                MixpanelCommandType.setOnce -> tracker.setOnce(requireProperty(command), requireValue(command))

                else -> command.throwUnknown()

            }
        }
    }

    private fun processTrack(command: TrackerCommand) {
        tracker?.let {
            val eventValue = command.data[EVENT_KEY]
                ?: throw EasyTrackerError.CommandMissingData(command, EVENT_KEY, "Mixpanel command `${command.type}` does not contain an event")
            // An event value that is present but not a String, such as a number, also raises
            // CommandMissingData rather than a cast error.
            val event = eventValue as? String
                ?: throw EasyTrackerError.CommandMissingData(command, EVENT_KEY,
                    "Invalid data for command `$command` (reason: value of `$EVENT_KEY` is `${String::class.java.name}` but `${eventValue.javaClass.name}` was expected.")

            // Null is OK
            val properties = (command.get(PROPERTIES_KEY) as? Map<*, *>)?.let { map ->
                if (map.isEmpty()) null
                else JSONObject(map)
            }

            // properties is null when the key is missing, is not a map, or is an empty map. For
            // example, {"plan":"pro"} becomes a JSONObject with one field.
            it.track(event, properties)
        }
    }


    // Property commands (append, increment, set, setOnce, union) require a "property" and, except for increment, a "value"

    private fun requireProperty(command: TrackerCommand): String {
        // The key must be present and hold a String. A numeric property such as 5 is rejected, not
        // converted.
        val value = command.data[PROPERTY_KEY]
            ?: throw EasyTrackerError.CommandMissingData(command, PROPERTY_KEY, "Mixpanel command `${command.type}` does not contain a property")
        return value as? String
            ?: throw EasyTrackerError.CommandMissingData(command, PROPERTY_KEY,
                "Invalid data for command `$command` (reason: value of `$PROPERTY_KEY` is `${String::class.java.name}` but `${value.javaClass.name}` was expected.")
    }

    private fun requireValue(command: TrackerCommand): String {
        val value = command.data[VALUE_KEY]
            ?: throw EasyTrackerError.CommandMissingData(command, VALUE_KEY, "Mixpanel command `${command.type}` does not contain a value")
        return value as? String
            ?: throw EasyTrackerError.CommandMissingData(command, VALUE_KEY,
                "Invalid data for command `$command` (reason: value of `$VALUE_KEY` is `${String::class.java.name}` but `${value.javaClass.name}` was expected.")
    }

    private fun requireIncrementValue(command: TrackerCommand): Double {
        // If value is given, make sure it is a number
        val value = command.get(VALUE_KEY)
        // An Int 3 becomes 3.0, and a String "3" throws even though it looks numeric. A null value
        // gives the default of 1.0.
        return if (value != null) {
            if (value is Number) {
                value.toDouble()
            } else {
                throw EasyTrackerError.CommandMissingData(command, VALUE_KEY, "Mixpanel command `${command.type}` value is given but is not a number.")
            }
        } else {
            // If value is not given assume `+1`.
            1.0
        }
    }

}
