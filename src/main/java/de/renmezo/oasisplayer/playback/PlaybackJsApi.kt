package de.renmezo.oasisplayer.playback

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.NativeToJsInterface

/** The JS playback API as the native side calls it: native player events go to the JS core. */
interface PlaybackJsApi : NativeToJsInterface {
    fun emitNativePlayerEvent(eventName: String, payload: JsonObjectWrapper)
}
