/*
 * Contract for a URL-keyed cache that looks up stored entries or stores raw bytes.
 */
package com.velrolia.sdk_core.cache

interface BaseDriveCache {

    fun find(url: String): BaseCachedFile?
    fun put(url: String, data: ByteArray)

}
