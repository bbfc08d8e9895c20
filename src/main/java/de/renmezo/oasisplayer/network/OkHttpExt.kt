/*
 * Suspends until an OkHttp Call finishes on OkHttp's async queue, then returns its Response or
 * throws its IOException.
 */
package de.renmezo.oasisplayer.network

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Serves as an extension function which allows the [Call]'s usage as a
 * [kotlin.coroutines.Continuation] operation.
 */
suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation {
        // Cancelling the coroutine also cancels the HTTP call.
        cancel()
    }

    enqueue(object : Callback {

        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // The caller owns the returned Response and must close it.
            continuation.resume(response)
        }
    })
}
