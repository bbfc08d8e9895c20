/*
 * Immutable snapshot of seek-bar thumbnail position, screen x and bitmap.
 */
package de.renmezo.oasisplayer.oasisui.seekbar

import android.graphics.Bitmap

/**
 * Null bitmap hides the thumbnail; position is formatted as whole seconds.
 */
data class ThumbnailState(
    val position: Double = 0.0,
    val screenXPosition: Int = 0,
    val bitmap: Bitmap? = null
)
