package de.renmezo.oasisplayer.cast

import android.app.Activity
import android.view.Menu
import android.view.MenuItem

import androidx.mediarouter.app.MediaRouteButton

import de.renmezo.oasisplayer.player_api.ContentResource

import java.util.concurrent.CopyOnWriteArraySet

class OasisCastMock: OasisCast {
    /**
     * A copy-on-write set lets a listener add or remove listeners while the setter is iterating,
     * and the same lambda instance is stored only once.
     */
    private val listeners = CopyOnWriteArraySet<(OasisCastState) -> Unit>()
    private val chromecastFeatureEnabled = true

    /**
     * Every assignment notifies listeners, even when the new state equals the old one.
     */
    override var currentState: OasisCastState = OasisCastState()
        set(value) {
            field = value
            listeners.forEach { it(value) }
        }

    override val expandedActivityName: String? = null

    override fun isChromecastFeatureEnabled(): Boolean = chromecastFeatureEnabled

    /**
     * A missing position or duration becomes 0.0, which toResumableContentResource treats as no
     * resume position.
     */
    override fun cast(contentResource: ContentResource) {
        this@OasisCastMock.currentState = this.currentState.copy(
            mediaInfo = OasisCastMediaInfo.Playback(
                contentResource = contentResource,
                position = contentResource.position ?: 0.0,
                duration = contentResource.duration ?: 0.0
            ),
            playbackState = OasisCastPlaybackState.Playing
        )
    }

    override fun play() {
        this@OasisCastMock.currentState = this.currentState.copy(
            playbackState = OasisCastPlaybackState.Playing
        )
    }

    override fun pause() {
        this@OasisCastMock.currentState = this.currentState.copy(
            playbackState = OasisCastPlaybackState.Paused
        )
    }

    /**
     * Leaves the state unchanged, so listeners hear nothing.
     */
    override fun stop() {
    }

    override fun seekTo(seekPosition: Double) {
        val nowPlaying = currentState.nowPlaying

        // With no current Playback the seek is dropped and listeners are not called; otherwise
        // only the position of the current Playback changes.
        if (nowPlaying == null) {
            return
        }

        this@OasisCastMock.currentState = this.currentState.copy(
            mediaInfo = nowPlaying.copy(
                position = seekPosition
            )
        )
    }

    override fun addListener(listener: (OasisCastState) -> Unit) {
        // The listener gets the current state once before it is registered, so it starts from a
        // known state.
        listener(currentState)
        listeners.add(listener)
    }

    override fun removeListener(listener: (OasisCastState) -> Unit) {
        listeners.remove(listener)
    }

    override fun setupChromecastButton(mediaRouteButton: MediaRouteButton) {
        // not supported
    }

    override fun setupChromecastMenuItem(menu: Menu, itemId: Int) {
        // not supported
    }

    override fun showIntroductoryOverlay(
        activity: Activity, menuItem: MenuItem, singleTime: Boolean
    ) {
        // not supported
    }

    override fun showIntroductoryOverlay(
        activity: Activity, mediaRouteButton: MediaRouteButton, singleTime: Boolean
    ) {
        // not supported
    }

    // Test utilities
    fun transitionToReadyForPlayback() {
        // An existing device name is kept; "Living Room" is used only when friendlyDeviceName is
        // null.
        this@OasisCastMock.currentState = currentState.copy(
            mediaInfo = OasisCastMediaInfo.NoPlayback,
            connectionState = OasisCastConnectionState.Connected,
            sessionState = OasisCastSessionState.Started,
            friendlyDeviceName = currentState.friendlyDeviceName ?: "Living Room"
        )
    }

    fun transitionToSessionEnding() {
        this@OasisCastMock.currentState = currentState.copy(
            connectionState = OasisCastConnectionState.NotConnected,
            sessionState = OasisCastSessionState.Ending
        )
    }

    fun transitionToIdle(idleReason: OasisCastIdleReason = OasisCastIdleReason.None) {
        this@OasisCastMock.currentState = currentState.copy(
            mediaInfo = OasisCastMediaInfo.NoPlayback,
            playbackState = OasisCastPlaybackState.Idle,
            idleReason = idleReason
        )
    }

    fun transitionToNotConnected() {
        // Builds a fresh state instead of copying, so every other field returns to the constructor
        // defaults.
        this@OasisCastMock.currentState = OasisCastState(
            connectionState = OasisCastConnectionState.NotConnected
        )
    }

    fun updateNowPlaying(block: OasisCastMediaInfo.Playback.() -> OasisCastMediaInfo.Playback) {
        // checkNotNull throws IllegalStateException when nothing is playing; block returns the
        // Playback that replaces it.
        this@OasisCastMock.currentState = this.currentState.copy(
            mediaInfo = this@OasisCastMock.currentState.nowPlaying.let { checkNotNull(it) }.block()
        )
    }

    fun hasListeners() = listeners.isNotEmpty()
}
