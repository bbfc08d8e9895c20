/*
 * Asks AdService.httpClient to send an event request for url; no-op while null.
 */
package com.velrolia.sdk_core

suspend fun triggerAdEvent(url: String) {
    AdService.httpClient?.sendEventRequest(url)
}
