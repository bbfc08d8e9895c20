package de.jalrovik.easytracking

/**
 * A tracker that the client hands the commands of its provider [identifier] to.
 */
interface EasyTrackerInterface {
    val identifier: String
    val sdkVersion: String
    val isEnabled: Boolean
    var activityLifecycleWrapper: ActivityLifecycleWrapper?
    var isDebug: Boolean
    var errorCallback: ((TrackerCommand, Error) -> Unit)?

    fun process(command: TrackerCommand)

    fun registerDevicePushToken(token: String?) {}
}
