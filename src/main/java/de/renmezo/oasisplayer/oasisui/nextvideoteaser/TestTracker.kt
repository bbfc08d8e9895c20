/*
 * Test tracker that keeps the payloads of the two teaser skip events and ignores all others.
 * Because it is a singleton, its list persists across tests until clear is called.
 */
package de.renmezo.oasisplayer.oasisui.nextvideoteaser

import de.renmezo.oasisplayer.tracking.coral.TrackerInterface

object TestTracker : TrackerInterface {
    private val _nextTeaser = mutableListOf<String>()

    override fun track(eventName: String, payloadJson: String) {
        when (eventName) {
            "Skip To Next Teaser", "Skip To Teaser" -> {
                _nextTeaser.add(payloadJson)
            }
        }
    }

    fun clear() {
        _nextTeaser.clear()
    }

    val nextTeaser: List<String>
        get() = _nextTeaser
}
