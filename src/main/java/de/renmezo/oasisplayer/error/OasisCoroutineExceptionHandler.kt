/*
 * Creates a coroutine exception handler that logs each uncaught exception as an internal
 * OasisError naming the caller-given location.
 */
package de.renmezo.oasisplayer.error

import timber.log.Timber
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Registering under the CoroutineExceptionHandler key lets a coroutine context find this element
 * as its handler.
 */
fun oasisCoroutineExceptionHandler(where: String): CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(OasisError(OasisErrorType.INTERNAL, OasisErrorMessage.UnhandledCoroutineException(where), exception))
    }
}
