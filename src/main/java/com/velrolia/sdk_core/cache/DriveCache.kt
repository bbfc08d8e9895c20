/*
 * Stores image bytes as files in one directory and serves them back, evicting the least recently
 * used files to stay under a byte limit. A single instance is created by init and fetched by
 * getInstance. setPath must succeed before find or put do anything, since every operation returns
 * early while the path is null. find touches a file's modified time on each hit, and
 * trimFilesToSize deletes files in order of that time, so reads decide what is evicted. Writes,
 * trimming and clearing run under the shared companion writeLock; find does not take it.
 */
package com.velrolia.sdk_core.cache

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.Locale

/**
 * Disk cache for image assets, keyed by the file name of their URL.
 */
class DriveCache private constructor() : BaseDriveCache {

    /**
     * Cache directory; it stays null until setPath accepts a writable directory, and every
     * operation does nothing while it is null.
     */
    private var path: String? = null
    /**
     * Byte limit for the whole directory: 10 * 1024 * 1048576L = 10485760 bytes.
     */
    private var size = 10 * 1024 * 1024.toLong() // 10 MB.

    /**
     * Returns false and keeps the previous path when the directory is missing or a probe file
     * cannot be created in it.
     */
    fun setPath(path: String): Boolean {
        try {
            testWrite(path)
        } catch (ex: IOException) {
            Log.e(TAG, "Cannot set cache path to: $path")
            Log.e(TAG, ex.message, ex)
            return false
        }
        this.path = path
        return true
    }

    /**
     * Trims right away under writeLock, so lowering the limit frees space at once; a failed trim
     * is only logged and the new limit still holds.
     */
    fun setSize(size: Long) {
        synchronized(writeLock) {
            this.size = size
            try {
                trimFilesToSize(size)
            } catch (ex: Exception) {
                Log.e(TAG, ex.message, ex)
            }
        }
    }

    /**
     * Returns null when no path is set, the URL yields no name, the file is absent, the extension
     * maps to no image type, or reading fails.
     */
    override fun find(url: String): BaseCachedFile? {
        try {
            if (path == null) {
                return null
            }
            val fileName = fileNameFromUrl(url) ?: return null
            val cachedFile = File(path, fileName)
            if (!cachedFile.exists()) {
                return null
            }

            val parts = fileName.split("\\.".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
            // A name without a dot yields the whole name here, which maps to no type, so find
            // returns null.
            val extension = parts[parts.size - 1]
            val mimetype = mimetypeForExtension(extension) ?: return null
            // Update the last modified timestamp, to mark as used recently.
            cachedFile.setLastModified(System.currentTimeMillis())

            // If the file is a text file, set the encoding.
            val encoding = if (mimetype.startsWith("text/")) {
                "utf-8"
            } else {
                null
            }

            val data: ByteArray = readFile(cachedFile)

            return CachedFile(mimetype, encoding, data)
        } catch (ex: IOException) {
            Log.e(TAG, ex.message, ex)
            return null
        }
    }

    /**
     * Never overwrites, so an existing file for the same name is left as it is. Before writing,
     * the directory is trimmed to the limit minus the new data; for example, a 10 MB limit and 2
     * MB of data trims to 8 MB.
     */
    override fun put(url: String, data: ByteArray) {
        synchronized(writeLock) {
            try {
                if (path == null)
                    return
                val fileName = fileNameFromUrl(url) ?: return
                val parts = fileName.split("\\.".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
                val extension = parts[parts.size - 1]
                val mimetype = mimetypeForExtension(extension) ?: return
                val cachedFile = File(path, fileName)
                if (cachedFile.exists()) {
                    return
                }
                // A failed trim is only logged, and the write still goes ahead.
                try {
                    trimFilesToSize(size - data.size)
                } catch (ex: Exception) {
                    Log.e(TAG, ex.message, ex)
                }

                writeFile(cachedFile, data)
            } catch (ex: IOException) {
                Log.e(TAG, ex.message, ex)
            }
        }
    }

    /**
     * Reads the whole file into a buffer sized by its length, using a single read call.
     */
    @Throws(IOException::class)
    private fun readFile(file: File): ByteArray {
        // Cache the read file size.
        val useFileSize = file.length().toInt()

        // Read from file, buffered.
        val buffer = ByteArray(useFileSize)
        val bufReader = BufferedInputStream(FileInputStream(file))
        bufReader.use {
            bufReader.read(buffer, 0, buffer.size)

            // Cleanup.
            bufReader.close()
        }
        return buffer
    }

    // Writes to a temporary file first, then renames it to the target.
    @Throws(IOException::class)
    private fun writeFile(file: File, data: ByteArray) {
        // The temp file sits in the same directory, and find looks up only the real name, so it
        // never serves a half-written entry.
        val tempFile = File(file.parent, "_" + file.name)
        try {
            val writer = BufferedOutputStream(FileOutputStream(tempFile))
            writer.use {
                writer.write(data)
                writer.flush()
                writer.close()
            }
        } catch (ex: IOException) {
            // Removes the partial temp file before rethrowing to put, which logs the error.
            tempFile.delete()
            throw ex
        }
        tempFile.renameTo(file)
    }

    /**
     * Deletes every entry, including subdirectories, but keeps the cache directory itself.
     * trimFilesToSize also calls it while writeLock is held, which works because JVM monitors are
     * reentrant.
     */
    fun clear() {
        synchronized(writeLock) {
            try {
                if (path == null) {
                    return
                }
                // Remove everything in the cache directory.
                val files = File(path).listFiles()
                for (file in files) {
                    if (file.isDirectory) {
                        deleteDirectory(file)
                    } else {
                        file.delete()
                    }
                }
            } catch (ex: Exception) {
                Log.e(TAG, ex.message, ex)
            }
        }
    }

    /**
     * Deletes depth first, because a directory can only be removed once it is empty.
     */
    private fun deleteDirectory(dir: File) {
        val contents = dir.listFiles()

        for (item in contents) {
            if (item.isDirectory) {
                deleteDirectory(item)
            } else {
                item.delete()
            }
        }

        dir.delete()
    }

    /**
     * FileNotFoundException is an IOException, so setPath handles a missing directory the same way
     * as a failed probe write.
     */
    @Throws(IOException::class)
    private fun testWrite(path: String) {
        if (!File(path).exists()) {
            throw FileNotFoundException(path)
        }

        val test = File(path, ".test")
        test.createNewFile()
        test.delete()
    }

    /**
     * Sorts files oldest first by modified time and deletes them in that order while the total on
     * disk exceeds maxSize. Example: A is 4 MB and oldest, B is 3 MB, C is 5 MB, and the max is 8
     * MB; 12 MB is over, so A goes, then 8 MB is not over, so B and C stay.
     */
    private fun trimFilesToSize(maxSize: Long) {
        if (path == null) {
            return
        }
        // If max size is zero or negative, simply clear the path.
        if (maxSize <= 0) {
            clear()
            return
        }
        val files: Array<File> = File(path).listFiles()
        val fileWrappers = files.map { file -> FileComparableOldestFirst(file) }.toTypedArray()

        // Delete the oldest files first until the total size fits.
        Arrays.sort(fileWrappers)
        // The total is recomputed on each pass, and deleted files no longer exist, so sizeOfAll
        // leaves them out.
        fileWrappers.forEachIndexed { index, fileWrapper ->
            if (sizeOfAll(fileWrappers) > maxSize.toFloat()) {
                Log.d(TAG, "Cache Cleanup Removing file: " + fileWrapper.file.name)
                fileWrapper.file.delete()
            }
        }
    }

    /**
     * Returns the configured limit, not the bytes currently on disk.
     */
    fun getSize(): Long {
        return size
    }

    companion object {

        private const val TAG = "DriveCache"
        /**
         * Each init call replaces the instance with a fresh one whose path is unset.
         */
        private var instance: DriveCache? = null
        /**
         * Lives in the companion, so one lock is shared by every instance, including one that init
         * has replaced.
         */
        private val writeLock = java.lang.Object()

        fun init() {
            instance = DriveCache()
        }

        /**
         * Throws until init has run.
         */
        fun getInstance(): DriveCache {
            return instance ?: throw NullPointerException("DriveCache must be initialized first")
        }

        /**
         * Unknown extensions return null, which makes find and put skip the URL.
         */
        private fun mimetypeForExtension(ext: String): String? {
            return when (ext.lowercase(Locale.getDefault())) {
                "jpg", "jpeg" -> "image/JPEG"
                "gif" -> "image/gif"
                "png" -> "image/png"
                "bmp" -> "image/bmp"
                "tiff" -> "image/tiff"
                "tif" -> "image/tiff"
                "webp" -> "image/webp"
                "ico" -> "image/vnd.microsoft.icon"
                else -> null
            }
        }

        private fun sizeOfAll(files: Array<FileComparableOldestFirst>): Long {
            var currentSize = 0.toLong()
            for (file in files) {
                // Quick check if the file exists.
                // In a multi-threaded environment a file might be deleted in another thread.
                if (file.file.exists()) {
                    currentSize += file.file.length()
                }
            }
            return currentSize
        }

        private fun fileNameFromUrl(url: String): String? {
            if (url.isNotEmpty()) {
                val parts = url.split("/").dropLastWhile(String::isEmpty).toTypedArray()
                val file = parts[parts.size - 1]
                return file.replace("/", "_")
            }
            return null
        }
    }

}
