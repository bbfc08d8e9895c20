package de.renmezo.oasisplayer.player_api

/** Told when a player enters or leaves fullscreen. */
fun interface FullscreenListener {
    fun onFullscreenChanged(isFullscreen: Boolean)
}
