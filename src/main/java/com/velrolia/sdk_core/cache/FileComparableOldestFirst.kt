/*
 * Wraps a file with its modified time, read once at construction, and orders wrappers ascending by
 * that time, so sorting puts the oldest first.
 */
package com.velrolia.sdk_core.cache

import java.io.File

class FileComparableOldestFirst(var file: File) : Comparable<FileComparableOldestFirst> {
    private var lastModified: Long = file.lastModified()

    override fun compareTo(other: FileComparableOldestFirst): Int {
        if (lastModified > other.lastModified) {
            return 1
        }
        if (lastModified < other.lastModified) {
            return -1
        }
        return 0
    }
}
