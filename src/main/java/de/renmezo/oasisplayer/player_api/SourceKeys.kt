/*
 * String key constants named after VideoSource's url, mime type and drm fields.
 */
package de.renmezo.oasisplayer.player_api

@Suppress("unused")
object SourceKeys {
    const val url: String = "url"
    const val mimeType: String = "mimetype"
    const val drm: String = "drm"
}
