/*
 * Describes one cached entry: its bytes, MIME type and optional text encoding.
 */
package com.velrolia.sdk_core.cache

open interface BaseCachedFile {

    val mimeType: String

    val encoding: String?
    val data: ByteArray

}
