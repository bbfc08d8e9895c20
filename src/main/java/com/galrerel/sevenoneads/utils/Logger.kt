/*
 * Prints log messages to Android logcat and collects them, grouped by tag and message, for a bulk
 * upload every so often. Each level method passes to log. If the level is enabled or the call is
 * forced, log prints the message and hands it to storeLog, which adds to a counter when the same
 * message repeats. A coroutine on the IO dispatcher, started when the object first initializes,
 * loops forever: it sleeps, takes a snapshot of the storage, passes it to the adapter, and waits
 * for the callback. Caller threads and that loop share logLevels and logStorage, and each is
 * guarded by synchronizing on itself.
 */
package com.galrerel.sevenoneads.utils

import android.util.Log
import com.galrerel.sevenoneads.model.LogData
import com.galrerel.sevenoneads.model.Payload
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.reflect.jvm.jvmName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object Logger {
    private const val PREFIX = "SOM "

    val TAG: String = Logger::class.jvmName

    // All logs are stored in a dictionary keyed by tag and message.
    internal val logStorage: HashMap<String, LogData> = hashMapOf()
    private val cerberusAdapter = CerberusAdapter()

    /**
     * Delay in milliseconds between upload cycles; 30000 is 30 seconds. It is read before each
     * sleep, so a change takes effect from the next cycle.
     */
    internal var uploadInterval = 30000L

    // Log levels that are currently enabled.
    private val logLevels: MutableSet<LogLevel> = hashSetOf()

    init {
        GlobalScope.launch(Dispatchers.IO) {
            uploadCerberus()
        }
    }

    internal fun info(tag: String, msg: String, force: Boolean = false, data: Map<String, Any> = emptyMap()) {
        log(LogLevel.INFO, "\u2139\ufe0f", Log.INFO, tag, msg, force, data)
    }

    internal fun debug(tag: String, msg: String, force: Boolean = false, data: Map<String, Any> = emptyMap()) {
        log(LogLevel.DEBUG, "\ud83d\udee0", Log.DEBUG, tag, msg, force, data)
    }

    internal fun network(tag: String, msg: String, force: Boolean = false, data: Map<String, Any> = emptyMap()) {
        log(LogLevel.NETWORK, "\ud83d\udcbb\ufe0f", Log.DEBUG, tag, msg, force, data)
    }

    internal fun warning(tag: String, msg: String, force: Boolean = false, data: Map<String, Any> = emptyMap()) {
        log(LogLevel.WARNING, "\u26a0\ufe0f", Log.WARN, tag, msg, force, data)
    }

    /**
     * Always forced, so errors are printed and stored whatever levels are enabled. With a null
     * exception, "error" holds the text "null" and "stacktrace" an empty string. With null data,
     * the extra keys are dropped and storeLog falls back to an empty map.
     */
    internal fun error(tag: String, msg: String, exception: Exception? = null,
                       data: Map<String, Any?>? = emptyMap()) {
        log(LogLevel.ERROR, "\u274c\ufe0f", Log.ERROR, tag, msg, true, data?.plus(mapOf(
                "error" to exception?.message.toString(),
                "stacktrace" to (exception?.stackTrace ?: ""),
        )))
    }

    private fun log(
            lvl: LogLevel,
            emoji: String,
            priority: Int,
            tag: String,
            msg: String,
            force: Boolean,
            data: Map<String, Any?>?,
    ) {
        if (isLogLevelEnabled(lvl) || force) {
            // The logcat tag joins the prefix, the level icon and the caller's tag.
            Log.println(priority, "$PREFIX $emoji $tag", msg)
            storeLog(lvl, tag, msg, data)
        }
    }

    @JvmStatic
    internal fun logException(tag: String, e: Exception) {
        // Goes through debug, so it shows only when DEBUG is enabled; a null message becomes
        // "Unknown exception".
        debug(tag, e.localizedMessage ?: "Unknown exception")
    }

    internal fun addAllLogLevels() {
        LogLevel.values().forEach { addLogLevel(it) }
    }

    private fun isLogLevelEnabled(lvl: LogLevel) = synchronized(logLevels) { logLevels.contains(lvl) }

    /**
     * A null array does nothing, and entries for which fromString gives null are skipped.
     */
    internal fun addLogLevels(lvls: Array<String>?) {
        synchronized(logLevels) {
            lvls?.forEach {
                LogLevel.fromString(it)?.let { lvl -> logLevels.add(lvl) }
            }
        }
    }

    internal fun addLogLevel(lvl: LogLevel) {
        synchronized(logLevels) { logLevels.add(lvl) }
    }

    internal fun removeLogLevel(lvl: LogLevel) {
        synchronized(logLevels) { logLevels.remove(lvl) }
    }

    internal fun clearLogLevels() = synchronized(logLevels) { logLevels.clear() }

    private fun storeLog(lvl: LogLevel, tag: String, msg: String, data: Map<String, Any?>?) {
        val key = "$tag $msg"
        synchronized(logStorage) {
            val log = logStorage[key]
            if (log != null) {
                // On a repeat only the count grows; the date, level and data of the first
                // occurrence are kept.
                log.payload.quantity += 1
            } else {
                // Local device time; Locale.US keeps the digits ASCII whatever the system locale
                // is.
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val date = formatter.format(Date())
                val dataJson = JSONObject(data ?: emptyMap<String, Any?>()).toString()
                val payload = Payload(GlobalSettings.MANDATE, GlobalSettings.DEVICE, GlobalSettings.OS_VERSION,
                        GlobalSettings.CLIENT_VERSION, GlobalSettings.SDK_VERSION, tag, 1, date, dataJson)
                logStorage[key] = LogData(GlobalSettings.PLATFORM, msg, lvl, payload)
            }
        }
    }

    /**
     * Never returns and blocks its thread with sleep and await, so it must run off the main
     * thread, as the init block does.
     */
    internal fun uploadCerberus() {
        while (true) {
            Thread.sleep(uploadInterval)
            // Shallow copy, so the upload iterates without holding the lock. The LogData objects
            // are still shared, which is why counts are captured next.
            val snapshot = synchronized(logStorage) { HashMap(logStorage) }
            if (snapshot.size > 0) {
                // Counts as they were at snapshot time, so messages logged during the upload are
                // not lost.
                val sent = snapshot.mapValues { it.value.payload.quantity }
                val done = CountDownLatch(1)
                // Uploaded entries are removed only when the callback reports success; otherwise they
                // are retried next cycle. The next cycle starts after the callback.
                cerberusAdapter.bulkUploadLogs(snapshot) {
                    if (it) {
                        synchronized(logStorage) {
                            sent.forEach { (key, quantity) ->
                                val current = logStorage[key]
                                // Example: 3 were sent and the entry grew to 5 meanwhile, so 2
                                // remain for the next cycle. If the count is equal, the entry is
                                // removed; if it is already gone, remove does nothing.
                                if (current != null && current.payload.quantity > quantity) {
                                    current.payload.quantity -= quantity
                                } else {
                                    logStorage.remove(key)
                                }
                            }
                        }
                    }

                    // Released on failure too, so the loop goes on; failed entries stay stored and
                    // are sent again.
                    done.countDown()
                }
                done.await()
            }
        }
    }

}
