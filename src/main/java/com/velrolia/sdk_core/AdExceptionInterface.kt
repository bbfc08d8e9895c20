/*
 * Exposes an error code and an optional underlying cause.
 */
package com.velrolia.sdk_core

interface AdExceptionInterface {
    var adError: ErrorCode

    var exception: Exception?
}
