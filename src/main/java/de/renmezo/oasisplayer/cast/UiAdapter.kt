package de.renmezo.oasisplayer.cast

/** Drives the player's UI in one cast state until it is destroyed. */
interface UiAdapter {
    fun destroy()
}
