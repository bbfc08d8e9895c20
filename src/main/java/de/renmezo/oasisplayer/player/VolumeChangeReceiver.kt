/*
 * Watches system volume-change broadcasts and reports one audio stream's volume as a fraction of
 * its maximum. Broadcasts for other stream types are dropped. A flag makes unregister do nothing
 * unless register ran first. Subclasses react by overriding onSystemVolumeChanged.
 */
package de.renmezo.oasisplayer.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

open class VolumeChangeReceiver(val streamType: Int) : BroadcastReceiver() {

    private var registered = false

    companion object {

        /**
         * The broadcast action and extra keys are written as literal strings. onReceive reads only
         * the action and the stream-type extra.
         */
        val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"

        val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"

        val EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE"

        val EXTRA_PREV_VOLUME_STREAM_VALUE = "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE"

    }

    /**
     * Pair this with unregister on the same context.
     */
    fun register(context: Context) {
        val filter = IntentFilter(VOLUME_CHANGED_ACTION)
        context.registerReceiver(this, filter)
        registered = true
    }

    fun unregister(context: Context) {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action.equals(VOLUME_CHANGED_ACTION)) {
            // A missing extra gives -1, so such a broadcast passes only if streamType is -1.
            val streamType: Int = intent.getIntExtra(
                EXTRA_VOLUME_STREAM_TYPE,
                -1
            )
            if (this.streamType != streamType) {
                return
            }
            // The level is read again from AudioManager rather than taken from the broadcast's
            // extras.
            onSystemVolumeChanged(getVolume(context))
        }
    }

    fun getVolume(context: Context): Float {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volume: Int = audioManager.getStreamVolume(streamType)
        val maxVolume: Int = audioManager.getStreamMaxVolume(streamType)
        // Example: volume 5 with a maximum of 15 returns about 0.333.
        return volume.toFloat() / maxVolume
    }

    /**
     * Does nothing by default. Overrides receive the fraction computed by getVolume.
     */
    open fun onSystemVolumeChanged(volume: Float) { }

}
