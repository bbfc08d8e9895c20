/*
 * Passes tag requests to AdService.httpClient; does nothing while that client is null.
 */
package com.velrolia.sdk_core

suspend fun tagUser(tagRequests: List<TagRequest>) {
    AdService.httpClient?.tagUser(tagRequests)
}
