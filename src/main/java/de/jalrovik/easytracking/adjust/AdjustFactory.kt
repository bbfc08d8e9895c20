package de.jalrovik.easytracking.adjust

import de.jalrovik.easytracking.ActivityLifecycleWrapper

/**
 * Factory for an [AdjustWrapper] instance.
 */
internal interface AdjustFactory {

    /**
     * Returns an [AdjustWrapper] instance initiated with the given arguments.
     */
    fun getAdjust(activityLifecycleWrapper: ActivityLifecycleWrapper?, appToken: String, environment: AdjustEnvironment, debug: Boolean): AdjustWrapper

    /**
     * Return a preconfigured [AdjustWrapper] instance.
     */
    fun getAdjust(debug: Boolean): AdjustWrapper
}
