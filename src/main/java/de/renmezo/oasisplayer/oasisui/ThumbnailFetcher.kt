package de.renmezo.oasisplayer.oasisui

import android.graphics.Bitmap

/**
 * Fetches the preview image of a playback position from the thumbnail source at [url].
 */
interface ThumbnailFetcher {
    var url: String?
    var borderSize: Int
    var borderColor: Int

    /**
     * The thumbnail for [pos] seconds, or null when the source has none.
     */
    suspend fun getThumbnail(pos: Double): Bitmap?
}
