/*
 * Passes one track request to AdService.httpClient; skipped entirely while that client is null.
 */
package com.velrolia.sdk_core

import com.velrolia.sdk_core.internal.entities.TrackRequest

suspend fun trackUser(trackRequest: TrackRequest) {
    AdService.httpClient?.trackUser(trackRequest)
}
