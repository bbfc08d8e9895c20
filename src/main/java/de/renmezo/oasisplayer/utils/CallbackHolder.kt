/*
 * Holds a set of callbacks; the copy-on-write set ignores duplicates and lets iteration continue
 * while others add or remove.
 */
package de.renmezo.oasisplayer.utils

import java.util.concurrent.CopyOnWriteArraySet

internal open class CallbackHolder<T> {

    var callbacks: MutableSet<T> = CopyOnWriteArraySet()

    fun add(callback: T) {
        callbacks.add(callback)
    }

    fun remove(callback: T) {
        callbacks.remove(callback)
    }

    fun clear() {
        callbacks.clear()
    }

}
