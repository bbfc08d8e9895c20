/*
 * Embeds a native video player in a Flutter platform view and controls it through two method
 * channels. During construction it reads two creation flags, builds the player with fullscreen
 * listeners, a UI adapter and a tracker, attaches it to a PlayerView, then installs the command
 * handler and announces "ready". The player reports back through the outgoing channel: "on"
 * lifecycle events, plus JSON snapshots of UiState for state and position changes. The last
 * UiState received is kept and answers the isPlaying, isPaused and isInErrorState queries, and
 * restart rebuilds the player and replays the current content.
 */
package at.puls24.app

import android.content.Context
import android.util.Log
import android.view.View

import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.app.MediaRouteControllerDialog

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.gson.Gson

import de.renmezo.oasisplayer.cast.OasisPlayerWithChromecast
import de.renmezo.oasisplayer.oasiscore.OasisCoreEvent
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.tracking.coral.TrackerInterface
import de.renmezo.oasisplayer.widget.video.PlayerView

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class VideoPlayerView(
    val context: Context?,
    id: Int,
    private val activity: FlutterFragmentActivity,
    private val oasisEnvironment: OasisEnvironment,
    private val incomingChannel: MethodChannel,
    val outgoingChannel: MethodChannel,
    creationParams: Map<String?, Any?>?
) : PlatformView {

    /**
     * Null until createPlayer runs, and replaced on restart; every command goes through ?. so it
     * does nothing while this is null.
     */
    private var player: OasisPlayer? = null
    /**
     * Last state given to the UI adapter; while null, isPlaying, isPaused and isInErrorState all
     * answer false, and the next update counts as a change.
     */
    private var previousState: UiState? = null
    private var showDefaultUi = false
    /**
     * Assigned only in addPlayerToView during init, so getView, show, hide and toggleUi rely on
     * init having finished.
     */
    private lateinit var playerView: PlayerView
    /**
     * Kept so that restart can play the same content again on the new player.
     */
    private var currentContentResource: ContentResource? = null
    private var onlyTriggeredAdsInStream = false
    /**
     * Restart does not reset this, so the triggered midroll is requested at most once per view
     * instance.
     */
    private var adWasTriggered = false

    /**
     * Order matters: showDefaultUi must be set before addPlayerToView reads it, and the player
     * must exist before setPlayerView is called on it, or the ?. call would skip the attach.
     */
    init {
        val showUi: Boolean = creationParams?.get("showUi") as Boolean
        showDefaultUi = showUi
        onlyTriggeredAdsInStream = creationParams?.get("onlyTriggeredAdsInStream") as Boolean
        createPlayer()
        addPlayerToView()

        incomingChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "playVideo" -> {
                    // The arguments map is converted to JSON and then parsed as a ContentResource.
                    playVideo(call.arguments as Map<String, Any?>)
                    result.success(true)
                }
                "restart" -> {
                    restart()
                    result.success(true)
                }
                "play" -> {
                    play()
                    result.success(true)
                }
                "isPlaying" -> {
                    result.success(isPlaying())
                }
                "pause" -> {
                    pause()
                    result.success(true)
                }
                "isPaused" -> {
                    result.success(isPaused())
                }
                "toggleUi" -> {
                    toggleUi(call.arguments as Boolean)
                    result.success(true)
                }
                "show" -> {
                    show()
                    result.success(true)
                }
                "hide" -> {
                    hide()
                    result.success(false)
                }
                "showCastDialog" -> {
                    showCastDialog()
                    result.success(true)
                }
                "mute" -> {
                    mute()
                    result.success(true)
                }
                "unmute" -> {
                    unmute()
                    result.success(false)
                }
                "setSilentPlayback" -> {
                    setSilentPlayback(call.arguments as Boolean)
                    result.success(true)
                }
                "isSilentPlayback" -> {
                    result.success(isSilentPlayback())
                }
                "setFullscreen" -> {
                    setFullscreen(call.arguments as Boolean)
                    result.success(true)
                }
                "isFullscreen" -> {
                    result.success(isFullscreen())
                }
                "isInErrorState" -> {
                    // Error state comes from the last UiState, not from a query to the player.
                    result.success(previousState?.error != null)
                }
                "seekTo" -> {
                    player?.seekTo(call.arguments as Double)
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        }
        // Sent after the handler is installed, so the Dart side can issue commands as soon as it
        // sees "ready".
        outgoingChannel.invokeMethod("on", "ready")
    }

    override fun getView(): View {
        return playerView
    }

    override fun dispose() {
        // The handler is cleared first so no command reaches a player being destroyed; "destroyed"
        // is sent from the destroy callback.
        incomingChannel.setMethodCallHandler(null)
        player?.destroy {
            outgoingChannel.invokeMethod("on", "destroyed")
        }
    }

    private fun createPlayer() {
        val oasisPlayer = OasisPlayerWithChromecast(oasisEnvironment)
        oasisPlayer.on(OasisCoreEvent.FULLSCREEN_ENTERED, {
            outgoingChannel.invokeMethod("on", "fullscreen_entered")
        })
        oasisPlayer.on(OasisCoreEvent.FULLSCREEN_EXITED, {
            outgoingChannel.invokeMethod("on", "fullscreen_exited")
        })
        oasisPlayer.addUi(object : UiInterface {
            override lateinit var actions: UiActions

            // Example: if only position moves from 10.0 to 11.0, didStateChange returns false and
            // only onPositionUpdate is sent; on the first call previousState is null, so both are
            // sent.
            override fun setState(state: UiState) {
                if (didStateChange(state)) {
                    outgoingChannel.invokeMethod("onStateUpdate", state.toJsonString())
                }

                if (state.position != previousState?.position) {
                    outgoingChannel.invokeMethod("onPositionUpdate", state.toJsonString())
                }

                // Request a single livestream midroll once the user unmutes the stream
                if (onlyTriggeredAdsInStream && !adWasTriggered && state.isLivestream && state.volume > 0.0) {
                    // Needs a muted-to-unmuted change between two successive states, so a stream
                    // that starts unmuted never reaches this request.
                    if (previousState?.isMuted == true && !state.isMuted) {
                        oasisPlayer.requestLivestreamMidroll(1)
                        adWasTriggered = true
                    }
                }

                // Updated last, because both comparisons above need the old state.
                previousState = state
            }

            private fun didStateChange(state: UiState): Boolean {
                // Only these five fields count as a change, so position or volume changes alone
                // send no onStateUpdate.
                if (previousState != null &&
                    state.isPlaying == previousState?.isPlaying &&
                    state.isPaused == previousState?.isPaused &&
                    state.isMuted == previousState?.isMuted &&
                    state.isFullscreen == previousState?.isFullscreen &&
                    state.error == previousState?.error
                ) {
                    return false
                } else {
                    return true
                }
            }
        })

        oasisPlayer.addTracker(object : TrackerInterface {
            override fun track(eventName: String, payloadJson: String) {
                // Every tracker event is passed on unchanged to EasyTrackerService.
                EasyTrackerService.trackMediaEvent(
                    eventName,
                    payloadJson,
                )
            }
        })

        player = oasisPlayer
        // The player is tied to the activity's lifecycle, not to this platform view.
        oasisPlayer.lifecycleOwner = activity
    }

    private fun addPlayerToView() {
        playerView = PlayerView(activity)
        playerView.showDefaultUi = showDefaultUi
        // Clears the bottom container adapter of the default UI, when that UI exists.
        playerView.defaultUi?.bottomContainerAdapter = null
        playerView.keepScreenOnDuringPlayback = true
        player?.setPlayerView(playerView)
    }

    private fun playVideo(contentResource: Map<String, Any?>) {
        val contentResourceJson = gson.toJson(contentResource)
        // Uses the shared top-level Gson to go from map to JSON to ContentResource.
        playVideo(ContentResource.fromJson(contentResourceJson))
    }

    private fun playVideo(contentResource: ContentResource) {
        currentContentResource = contentResource
        // addContent appends: the content played before is removed, so that index 0 is the new content.
        player?.removeContentAtIndex(0)
        player?.addContent(contentResource)
        // After the remove and add, the new content sits at index 0, so selecting index 0 and
        // playing starts it.
        player?.setPlaylistIndex(0)
        Log.i("VideoPlayerView.kt", "Set content $contentResource")
        player?.play()
    }

    private fun play() {
        player?.play()
    }

    private fun isPlaying(): Boolean {
        return previousState?.isPlaying ?: false
    }

    private fun pause() {
        // Pause is ignored while a cast session is connecting or connected, so a pause command
        // from Flutter has no effect during casting.
        val castContext: CastContext = CastContext.getSharedInstance(activity.applicationContext)
        if (castContext.castState != CastState.CONNECTING && castContext.castState != CastState.CONNECTED) {
            player?.pause()
        }
    }

    private fun isPaused(): Boolean {
        return previousState?.isPaused ?: false
    }

    private fun show() {
        playerView.visibility = View.VISIBLE
        // Show and hide detach the player from the view and attach it again, besides changing
        // visibility.
        player?.setPlayerView(playerView)
    }

    private fun hide() {
        playerView.visibility = View.GONE
        player?.setPlayerView(null)
    }

    private fun toggleUi(show: Boolean) {
        // The field is read only by addPlayerToView during init, so it just mirrors the view
        // setting afterwards.
        playerView.showDefaultUi = show
        showDefaultUi = show
    }

    private fun showCastDialog() {
        val castContext: CastContext = CastContext.getSharedInstance(activity.applicationContext)

        // Get the current cast session
        val castSession = castContext.sessionManager.currentCastSession

        // Check if we're already connected
        if (castSession == null) {
            // We're not connected, show the cast button selection dialog
            val mediaRouteSelector =
                MediaRouteChooserDialog(activity, R.style.Theme_AppCompat_NoActionBar)
            // The !! throws if the cast context has no merged selector.
            mediaRouteSelector.setRouteSelector(castContext.mergedSelector!!)
            mediaRouteSelector.show()
        } else {
            // We're already connected, show the Cast device controller
            val castDeviceControllerDialog =
                MediaRouteControllerDialog(activity, R.style.Theme_AppCompat_NoActionBar)
            // With a session present, the controller dialog is shown instead of the chooser.
            castDeviceControllerDialog.show()
        }
    }

    private fun mute() {
        player?.mute()
    }

    private fun unmute() {
        player?.unmute()
    }

    private fun isSilentPlayback(): Boolean {
        // This and isFullscreen read the player directly and answer false when there is no player.
        return player?.silentPlayback ?: false
    }

    private fun setSilentPlayback(data: Boolean) {
        player?.silentPlayback = data
    }

    private fun isFullscreen(): Boolean {
        return player?.isFullscreen ?: false
    }

    private fun setFullscreen(data: Boolean) {
        player?.isFullscreen = data
    }

    /**
     * The view is detached, then the old player is destroyed. The new player is built only in the
     * destroy callback and gets the same PlayerView, the one that the platform view shows, and
     * events follow the same "destroyed", then "ready" order.
     */
    private fun restart() {
        player?.setPlayerView(null)
        player?.destroy("manual restart") {
            outgoingChannel.invokeMethod("on", "destroyed")
            createPlayer()
            player?.setPlayerView(playerView)
            // On the fresh player, playVideo removes index 0 first, then adds this content,
            // selects it and plays.
            currentContentResource?.let { playVideo(it) }
            outgoingChannel.invokeMethod("on", "ready")
        }
    }

}

/**
 * Shared by playVideo and toJsonString, so both use one Gson configuration.
 */
val gson = Gson()

/**
 * Gson serializes the UiState's fields into the JSON sent with onStateUpdate and onPositionUpdate.
 */
fun UiState.toJsonString(): String {
    return gson.toJson(this)
}
