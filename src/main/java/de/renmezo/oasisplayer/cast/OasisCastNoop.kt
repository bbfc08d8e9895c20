/*
 * Inert OasisCast that reports the feature as disabled and a fixed NoDeviceAvailable state, so
 * areDevicesAvailable is false for it. Every command, UI setup call and listener registration does
 * nothing.
 */
package de.renmezo.oasisplayer.cast

import android.app.Activity
import android.view.Menu
import android.view.MenuItem

import androidx.mediarouter.app.MediaRouteButton

import de.renmezo.oasisplayer.player_api.ContentResource

class OasisCastNoop: OasisCast {
    override val expandedActivityName: String? = null
    /**
     * The state is a fixed val and never changes, so there is nothing to notify.
     */
    override val currentState: OasisCastState =
        OasisCastState(connectionState = OasisCastConnectionState.NoDeviceAvailable)

    private var chromecastFeatureEnabled = false

    override fun isChromecastFeatureEnabled(): Boolean = chromecastFeatureEnabled

    override fun cast(contentResource: ContentResource) {
    }

    override fun play() {
    }

    override fun pause() {
    }

    override fun stop() {
    }

    override fun seekTo(seekPosition: Double) {
    }

    /**
     * The listener is not even called once with the current state; this differs from the mock.
     */
    override fun addListener(listener: (OasisCastState) -> Unit) {
    }

    override fun removeListener(listener: (OasisCastState) -> Unit) {
    }

    override fun setupChromecastButton(mediaRouteButton: MediaRouteButton) {
    }

    override fun setupChromecastMenuItem(menu: Menu, itemId: Int) {
    }

    override fun showIntroductoryOverlay(
        activity: Activity, menuItem: MenuItem, singleTime: Boolean
    ) {
    }

    override fun showIntroductoryOverlay(
        activity: Activity, mediaRouteButton: MediaRouteButton, singleTime: Boolean
    ) {
    }
}
