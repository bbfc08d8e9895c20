package de.jalrovik.easytracking

import android.util.Log

/**
 * Any command send to this tracker will be logged to `Logcat` with info level.
 */
class EchoTracker(override val identifier: String) : EasyTrackerInterface {

    override val sdkVersion: String = "1"
    /**
     * Always reports enabled: enable and disable commands reach process and are only logged.
     */
    override val isEnabled: Boolean = true
    override var activityLifecycleWrapper: ActivityLifecycleWrapper? = null
    override var isDebug: Boolean = false
    override var errorCallback: ((TrackerCommand, Error) -> Unit)? = null

    /**
     * Every command, including enable and disable, is only logged and changes no state.
     */
    override fun process(command: TrackerCommand) {
        Log.i("EasyTracker", "EchoTracker <$identifier> received command: $command")
    }

}
