@file:JvmName("AdExceptionKt")

package com.velrolia.sdk_core

import java.net.ConnectException
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

// Wraps any exception into an AdException, choosing the error code by exception type.
fun mapErrorToAdException(exception: Exception): AdException { return AdException(
    when (exception) {
        is AdException -> return exception
        is ConnectException -> AdError.HOST_CONNECTION_ISSUE
        is SocketTimeoutException -> AdError.TIMED_OUT
        is UnknownHostException -> AdError.UNKNOWN_HOST
        is MalformedURLException -> AdError.MALFORMED_URL
        else -> AdError.DEFAULT
    },
    exception
) }
