package de.renmezo.oasisplayer.utils

import android.util.Log

/**
 * The player's logger: every call goes to each planted tree; with no tree planted nothing is logged.
 * [tag] sets the tag of the next call only.
 */
object Lumber {
    private val trees = java.util.concurrent.CopyOnWriteArrayList<PalmTree>()
    private val nextTag = ThreadLocal<String?>()

    /** Writes to android.util.Log under the one-shot tag, or "Oasis". */
    open class PalmTree {
        open fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            Log.println(priority, tag ?: "Oasis", if (t == null) message else "$message\n${Log.getStackTraceString(t)}")
        }
    }

    fun plant(tree: PalmTree) { trees += tree }
    fun uprootAll() = trees.clear()
    fun tag(tag: String): Lumber = apply { nextTag.set(tag) }

    fun v(message: String, vararg args: Any?) = log(Log.VERBOSE, null, message, args)
    fun d(message: String, vararg args: Any?) = log(Log.DEBUG, null, message, args)
    fun d(t: Throwable, message: String, vararg args: Any?) = log(Log.DEBUG, t, message, args)
    fun i(message: String, vararg args: Any?) = log(Log.INFO, null, message, args)
    fun w(message: String, vararg args: Any?) = log(Log.WARN, null, message, args)
    fun w(t: Throwable, message: String, vararg args: Any?) = log(Log.WARN, t, message, args)
    fun w(t: Throwable) = log(Log.WARN, t, "", emptyArray())
    fun e(message: String, vararg args: Any?) = log(Log.ERROR, null, message, args)
    fun e(t: Throwable, message: String, vararg args: Any?) = log(Log.ERROR, t, message, args)
    fun e(t: Throwable) = log(Log.ERROR, t, "", emptyArray())
    fun wtf(message: String, vararg args: Any?) = log(Log.ASSERT, null, message, args)
    fun log(priority: Int, t: Throwable) = log(priority, t, "", emptyArray())

    private fun log(priority: Int, t: Throwable?, message: String, args: Array<out Any?>) {
        val tag = nextTag.get()
        nextTag.remove()
        if (trees.isEmpty()) return
        val text = if (args.isEmpty()) message else message.format(*args)
        trees.forEach { it.log(priority, tag, text.ifEmpty { t?.toString() ?: "" }, t) }
    }
}
