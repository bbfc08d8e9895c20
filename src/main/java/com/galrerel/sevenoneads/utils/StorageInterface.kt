/*
 * Typed key-value persistence: overloaded loads that return a default for absent keys, saves for
 * each type, delete, and observe to run a callback when a given key changes.
 */
package com.galrerel.sevenoneads.utils

interface StorageInterface {
    fun load(key: String, def: String): String
    fun load(key: String, def: Boolean): Boolean
    fun load(key: String, def: Float): Float
    fun load(key: String, def: Long): Long
    fun save(key: String, value: Float)
    fun save(key: String, value: String)
    fun save(key: String, flag: Boolean)
    fun save(key: String, value: Long)
    fun delete(key: String)
    fun observe(key: String, callback: () -> Unit)
}
