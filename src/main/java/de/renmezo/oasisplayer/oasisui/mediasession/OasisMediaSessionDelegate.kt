/*
 * Hooks tried before the session's default handling. Returning true consumes the event. Every hook
 * defaults to false, so implementers override only what they need, and the return of onStop is
 * ignored.
 */
package de.renmezo.oasisplayer.oasisui.mediasession

import de.renmezo.oasisplayer.InternalOasisApi

@InternalOasisApi
interface OasisMediaSessionDelegate {
    fun onPlay(): Boolean = false
    fun onPause(): Boolean = false
    fun onStop(): Boolean = false
    fun onNext(): Boolean = false
    fun onPrevious(): Boolean = false
    fun onFastForward(): Boolean = false
    fun onRewind(): Boolean = false
    fun onSeekTo(position: Long): Boolean = false
}
