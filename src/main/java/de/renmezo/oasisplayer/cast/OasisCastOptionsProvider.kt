/*
 * Supplies the Cast framework with its options, built entirely from the companion's configuration,
 * which must be assigned before the framework first asks for options or reading it throws
 * UninitializedPropertyAccessException. getCastOptions builds notification options, wraps them in
 * media options, builds launch options, and combines both with the receiver application id.
 */
package de.renmezo.oasisplayer.cast

import android.content.Context
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions

/**
 * Cast Options Provider.
 */
class OasisCastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val buttonActions = listOf(
            MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
            MediaIntentReceiver.ACTION_STOP_CASTING
        )
        // Indices 0 and 1 put both actions, toggle playback and stop casting, into the compact
        // notification view.
        val compatButtonActionsIndices = intArrayOf(0, 1)
        val notificationOptions: NotificationOptions = NotificationOptions.Builder()
            .setActions(buttonActions, compatButtonActionsIndices)
            .setSmallIconDrawableResId(configuration.smallIconDrawableResId)
            .setTargetActivityClassName(configuration.expandedActivityName ?: ExpandedControlsActivity::class.java.name)
            .build()

        val mediaOptions: CastMediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(configuration.expandedActivityName ?: ExpandedControlsActivity::class.java.name)
            .build()

        val launchOptions: LaunchOptions = LaunchOptions.Builder()
            .setAndroidReceiverCompatible(configuration.androidReceiverCompatible)
            .build()

        return CastOptions.Builder()
            .setReceiverApplicationId(configuration.receiverId)
            .setLaunchOptions(launchOptions)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    /**
     * Returning null registers no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }

    companion object {
        /**
         * Shared by every instance and read on each getCastOptions call.
         */
        lateinit var configuration: OasisCastConfiguration
    }
}
