package de.renmezo.oasisplayer.widget.video

import android.view.Surface
import android.view.ViewGroup
import de.renmezo.oasisplayer.player.PlayerInterface
import timber.log.Timber
import java.lang.ref.WeakReference

class VideoViewHandler {

    /**
     * WeakReference used to prevent memory leak.
     */
    private var playerViewRef: WeakReference<PlayerView?> = WeakReference(null)

    private var surfaceCallback: SurfaceCallback? = null

    /**
     * Attaches the given video player to the given view.
     * If [releasePreviousView] is set, the surface view of the previously attached view
     * is released once the new surface has been attached.
     */
    fun attach(playerView: PlayerView, videoPlayer: PlayerInterface, releasePreviousView: Boolean) {
        Timber.d("Attaching view...")

        // use the surface view of a potential previous view which should be released
        val previousSurfaceView = if (releasePreviousView) playerViewRef.get()?.playerSurfaceView else null

        playerViewRef = WeakReference(playerView)

        val callback = createContentSurfaceCallback(videoPlayer, previousSurfaceView)
        // Stored before attaching so that surface callbacks triggered by the attach pass the
        // currency check.
        surfaceCallback = callback
        playerView.playerSurfaceView.attach(playerView.cutinContainer as ViewGroup, callback)
        videoPlayer.setSubtitleView(playerView.subtitleView)
    }

    /**
     * Detaches a potentially attached view and, if [doReleaseView] is set, releases its surface view.
     * The player itself is not released.
     */
    fun detach(videoPlayer: PlayerInterface, doReleaseView: Boolean) {
        Timber.d("Detaching player view...")
        val playerView = playerViewRef.get() ?: return

        if (doReleaseView) {
            Timber.d("Releasing surface view...")
            playerView.playerSurfaceView.release()
        } else {
            Timber.d("Detaching video player surface from video player...")
            videoPlayer.clearSurface()
            // Clearing the callback makes later surface events from this view no-ops.
            surfaceCallback = null
        }
        videoPlayer.setSubtitleView(null)
        playerViewRef = WeakReference(null)
    }

    private fun createContentSurfaceCallback(videoPlayer: PlayerInterface, previousSurfaceView: OasisPlayerSurfaceView?) =
        object : SurfaceCallback {

            private var surfaceRef: WeakReference<Surface?> = WeakReference(null)

            override fun onSurfaceCreated(surface: Surface) {
                Timber.d("Surface created.")

                // ignore callbacks of surfaces that are no longer current
                if (surfaceCallback != this) {
                    return
                }

                surfaceRef = WeakReference(surface)

                Timber.d("Attaching surface to video player...")
                videoPlayer.setSurface(surface)

                // Released only after the new surface is set, so the player is not left without a
                // surface in between.
                previousSurfaceView?.let {
                    Timber.d("Releasing previous surface view after attach...")
                    it.release()
                }
            }

            override fun onSurfaceDestroyed() {
                Timber.d("Surface destroyed.")
                // After detach, release or a newer attach, surfaceCallback no longer matches, so
                // stale destroy events leave the player alone.
                if (surfaceCallback != this) {
                    return
                }

                // Clears only if the player still holds this callback's surface, not one set
                // since.
                if (videoPlayer.surface == surfaceRef.get()) {
                    Timber.d("Detaching surface from video player...")
                    videoPlayer.clearSurface()
                }
            }
        }

    fun release() {
        surfaceCallback = null
    }
}
