/*
 * Wraps a SurfaceView so that a player receives its Surface through a SurfaceCallback. attach adds
 * the view to a frame at index 0, stores the callback and registers a holder callback. That holder
 * callback forwards surface changes as onSurfaceCreated and destruction as onSurfaceDestroyed. If
 * the holder already has a valid surface, attach reports it at once. detach, window detachment and
 * release all report destruction, and detach and release also release the surface. The nullable
 * callback field is the state they share.
 */
package de.renmezo.oasisplayer.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import timber.log.Timber

class OasisPlayerSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceCallback {

    /**
     * Null before attach and after detach or window detachment. Events are then only logged.
     */
    private var callback: SurfaceCallback? = null
    private val surfaceCallback = object : SurfaceHolder.Callback {

        override fun surfaceCreated(holder: SurfaceHolder) {}

        // A surface is reported on every change, including size changes, so the callback may get
        // onSurfaceCreated more than once.
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            onSurfaceCreated(holder.surface)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            onSurfaceDestroyed()
        }
    }

    override fun onSurfaceCreated(surface: Surface) {
        Timber.i("onSurfaceCreated($surface)")
        callback?.onSurfaceCreated(surface)
    }

    /*
     * Also reports the surface as destroyed when this view is detached from the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onSurfaceDestroyed()
        // Cleared after reporting, so later holder events are not forwarded until attach sets a
        // new callback.
        callback = null
    }

    override fun onSurfaceDestroyed() {
        Timber.i("onSurfaceDestroyed()")
        callback?.onSurfaceDestroyed()
    }

    /**
     * detach already releases the surface, but releaseSurface only acts on a still valid surface.
     */
    fun release() {
        parent?.let { parent ->
            if (parent is ViewGroup) detach(parent)
        }
        releaseSurface()
        holder.removeCallback(surfaceCallback)
    }

    fun attach(surfaceFrame: ViewGroup, callback: SurfaceCallback) {
        Timber.d("Attaching surface...")
        this.callback = callback
        // Skips addView when the view is already in this frame.
        if (parent != surfaceFrame) {
            surfaceFrame.addView(this, 0)
        }
        holder.apply {
            addCallback(surfaceCallback)
            // Holder events are not replayed for an existing surface, so a valid one is reported
            // directly.
            if (surface?.isValid == true) {
                onSurfaceCreated(surface)
            }
        }
    }

    fun detach(surfaceFrame: ViewGroup?) {
        Timber.d("Detaching surface...")
        surfaceFrame?.removeView(this)
        onSurfaceDestroyed()
        this.callback = null
        releaseSurface()
    }

    private fun releaseSurface() {
        holder.run {
            if (surface?.isValid == true) {
                surface.release()
            }
        }
    }
}
