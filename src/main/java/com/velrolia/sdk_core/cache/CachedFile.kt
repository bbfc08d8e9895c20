/*
 * Plain holder that implements BaseCachedFile with values fixed at construction.
 */
package com.velrolia.sdk_core.cache

class CachedFile(override val mimeType : String, override val encoding: String?, override val data: ByteArray) : BaseCachedFile
