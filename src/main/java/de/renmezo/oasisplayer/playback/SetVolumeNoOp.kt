/*
 * A volume action that changes nothing: invoking it only logs the requested volume and origin.
 */
package de.renmezo.oasisplayer.playback

import timber.log.Timber

private class SetVolumeNoOp(private val volume: Float, private val origin: String) : () -> Unit {
    override fun invoke() {
        Timber.d("[no-op] setVolume($volume) with origin=$origin")
    }
}
