package de.jalrovik.easytracking.googleanalytics

import android.content.Context
import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.TrackerCommand

/**
 * Tracker "googleAnalytics" (created by name in TrackerFactoryKt): enabled with the config `account`, it sends
 * `screenView` {screenName, customDimensions?} and `event` {category, action, label?, customDimensions?,
 * customMetrics?, screenName?} commands as hits; dimension and metric maps are keyed by their index.
 */
class GoogleAnalyticsTracker(private val context: Context) : BaseTracker("googleAnalytics", setOf("account")) {

    override val sdkVersion = "8.4.0"

    private val tracker: GoogleAnalyticsWrapper? get() = sdkWrapper as? GoogleAnalyticsWrapper

    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        val account = enableConfig["account"] ?: return
        doDisable()
        sdkWrapper = GoogleAnalyticsSDK(context, account, isDebug)
    }

    override fun processTrackerCommand(command: TrackerCommand) {
        val tracker = tracker ?: return
        when (command.type) {
            "screenView" -> tracker.screenView(command.requireData("screenName"), indexed(command, "customDimensions") { it.toString() })
            "event" -> tracker.event(command.requireData("category"), command.requireData("action"),
                command.get("label") as? String, indexed(command, "customDimensions") { it.toString() },
                indexed(command, "customMetrics") { (it as? Number)?.toFloat() }, command.get("screenName") as? String)
            else -> command.throwUnknown()
        }
    }

    private fun <V : Any> indexed(command: TrackerCommand, key: String, value: (Any) -> V?): Map<Int, V>? =
        (command.get(key) as? Map<*, *>)?.entries?.mapNotNull { (index, v) ->
            val i = index.toString().toIntOrNull() ?: return@mapNotNull null
            v?.let(value)?.let { i to it }
        }?.toMap()
}
