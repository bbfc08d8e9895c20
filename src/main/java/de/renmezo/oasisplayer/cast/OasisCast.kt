package de.renmezo.oasisplayer.cast

import android.app.Activity
import android.content.Context
import android.view.Menu
import android.view.MenuItem

import androidx.mediarouter.app.MediaRouteButton

import de.renmezo.oasisplayer.player_api.ContentResource
import timber.log.Timber

/**
 * The actual interface of the Cast implementation.
 */
interface OasisCast {

    /**
     * Creates and shows the cast button for the given [MediaRouteButton].
     */
    fun setupChromecastButton(mediaRouteButton: MediaRouteButton)

    /**
     * Creates and shows the cast [MenuItem] for the given [Menu] and [itemId].
     */
    fun setupChromecastMenuItem(menu: Menu, itemId: Int)

    /**
     * Shows the cast introductory overlay.
     * @param activity current Activity
     * @param mediaRouteButton the button that is used for casting
     * @param singleTime Display the help overlay only once per app Activity
     */
    fun showIntroductoryOverlay(activity: Activity, mediaRouteButton: MediaRouteButton, singleTime: Boolean = true)

    /**
     * Shows the cast introductory overlay
     * @param activity current Activity
     * @param menuItem the menuItem that is used for casting
     * @param singleTime Display the help overlay only once per app Activity
     */
    fun showIntroductoryOverlay(activity: Activity, menuItem: MenuItem, singleTime: Boolean)

    /**
     * Indicates if the chromecast feature is enabled by the configuration
     */
    fun isChromecastFeatureEnabled(): Boolean

    /**
     * Returns the class-name of the expanded controls activity.
     */
    val expandedActivityName: String?

    fun cast(contentResource: ContentResource)
    fun play()
    fun pause()
    fun stop()
    fun seekTo(seekPosition: Double)
    fun addListener(listener: (OasisCastState) -> Unit)
    fun removeListener(listener: (OasisCastState) -> Unit)
    val currentState: OasisCastState

    companion object {
        /**
         * Stays a no-op until configure succeeds.
         */
        private var instance: OasisCast = OasisCastNoop()
        private var nonTestInstance: OasisCast? = null

        @JvmStatic
        fun configure(context: Context, configuration: OasisCastConfiguration) {
            // Only a no-op or mock instance gets replaced. Once a real instance is set, later
            // calls only log a warning.
            if (instance is OasisCastNoop || instance is OasisCastMock) {
                try {
                    // If the class is missing or its constructor throws, the error is logged and
                    // the previous instance is kept.
                    instance = Class.forName("de.renmezo.oasisplayer.cast.OasisCastImpl")
                        .getDeclaredConstructor(Context::class.java, OasisCastConfiguration::class.java)
                        .newInstance(context, configuration) as OasisCast
                } catch (t: Throwable) {
                    Timber.e(t, "Error initialising OasisCast")
                }
            } else {
                Timber.w("OasisCast is already configured.")
            }
        }

        @JvmStatic
        fun test(): OasisCastMock {
            val instance = getInstance()
            if (instance is OasisCastMock) {
                return instance
            }
            // Saves the replaced instance for resetAfterTest. A repeat call returns the existing
            // mock and keeps the saved instance.
            nonTestInstance = instance
            return OasisCastMock().apply {
                this@Companion.instance = this
            }
        }

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun resetAfterTest() {
            // Does nothing unless test() swapped in a mock.
            nonTestInstance?.run {
                instance = this
                nonTestInstance = null
            }
        }
    }
}
