package de.renmezo.oasisplayer.tracking.coral

/** Receives every tracking event of a player, its payload as JSON text. */
interface TrackerInterface {
    fun track(eventName: String, payloadJson: String)
}
