/*
 * Defines the closed set of errors handed to EasyTracker's error callback. Each kind is a
 * Throwable that builds its message from the failing command, key, tracker identifier or wrapped
 * cause, and keeps that cause for stack traces.
 */
package de.jalrovik.easytracking

import de.renmezo.oasisjsbridge.JsBridgeError

/**
 * The errors that EasyTracker reports to its error callback.
 */
sealed class EasyTrackerError(message: String? = null, cause: Throwable? = null) : Throwable(message, cause) {
    class CommandMissingData(val command: TrackerCommand, val key: String, message: String) : EasyTrackerError(message)
    /**
     * The message names the command's type and then the command's full text.
     */
    class UnknownCommandType(val command: TrackerCommand) : EasyTrackerError("Unknown command type `${command.type}` in `$command`")
    class UnknownException(cause: Throwable) : EasyTrackerError(cause.toString(), cause)
    class JSFunctionNotFound(cause: Throwable) : EasyTrackerError(cause.toString(), cause)
    class JSMethodInvocationError(cause: Throwable) : EasyTrackerError(cause.toString(), cause)
    /**
     * The message starts with the tracker's identifier, e.g. "Tracker `googleAnalytics`: "
     * followed by the cause's text.
     */
    class TrackerError(val identifier: String, cause: Throwable) : EasyTrackerError("Tracker `$identifier`: $cause", cause)
    class InvalidJS(message: String? = null, cause: Throwable? = null) : EasyTrackerError(message, cause)
    class JSNotEvaluated(message: String, cause: Throwable) : EasyTrackerError(message, cause)
    class EventListenerException(cause: Throwable) : EasyTrackerError(cause.toString(), cause)
    class JSBridgeError(val error: JsBridgeError) : EasyTrackerError(error.toString(), error)
    class UnsupportedPayload(payload: String) : EasyTrackerError("Unsupported payload: $payload")
    class QueueFull(message: String) : EasyTrackerError(message)
}
