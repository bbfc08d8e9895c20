package de.renmezo.oasisplayer.widget.video

import android.view.Surface

/** Told when the video surface becomes available and when it goes away. */
interface SurfaceCallback {
    fun onSurfaceCreated(surface: Surface)
    fun onSurfaceDestroyed()
}
