/*
 * Acts as the CoroutineExceptionHandler element of a coroutine context. It forwards every uncaught
 * coroutine exception, with its context, to the owning Playback.
 */
package de.renmezo.oasisplayer.playback

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class PlaybackExceptionHandler(
        private val playback: Playback
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        playback.handleCoroutineException(context, exception)
    }
}
