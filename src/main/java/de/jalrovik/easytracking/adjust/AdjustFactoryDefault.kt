/*
 * Builds AdjustSDK wrappers for the stored Application. The full overload configures and starts
 * Adjust; the debug-only overload yields a preconfigured wrapper that sets up nothing itself.
 */
package de.jalrovik.easytracking.adjust

import android.app.Application

import de.jalrovik.easytracking.ActivityLifecycleWrapper

/**
 * Default factory for [AdjustWrapper] assuming the SDK is implemented.
 */
internal class AdjustFactoryDefault(private val context: Application) : AdjustFactory {

    override fun getAdjust(activityLifecycleWrapper: ActivityLifecycleWrapper?, appToken: String, environment: AdjustEnvironment, debug: Boolean): AdjustWrapper {
        return AdjustSDK(context, activityLifecycleWrapper, appToken, environment, debug)
    }

    override fun getAdjust(debug: Boolean): AdjustWrapper {
        return AdjustSDK(debug)
    }
}
