/*
 * Downloads a WebVTT thumbnail index and maps seek positions to sprite-sheet regions. update()
 * cancels any earlier load and stores a lazy, IO-dispatched Deferred that fetches and parses the
 * file into time-ranged elements. getThumbnailData() awaits it, which starts the download on first
 * use, then looks up the element covering the position and returns its absolute image URL and
 * rectangle. Any failure, or a null url, yields null.
 */
package de.renmezo.oasisplayer.oasisui.seekbar

import android.graphics.Rect
import androidx.media3.extractor.text.webvtt.WebvttParserUtil
import de.renmezo.oasisplayer.oasisui.ThumbnailFetcherBase
import timber.log.Timber
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.Request

class VttThumbnailFetcher() : ThumbnailFetcherBase() {
    private class Vtt(val baseUrl: String, string: String) {
        class VttElement(val from: Double, val to: Double, val path: String, val x: Int, val y: Int, val w: Int, val h: Int)

        val elements: List<VttElement> = parseVtt(string)

        fun findElement(pos: Double): VttElement? {
            /**
             * Binary search relies on cues being in time order without overlap; a cue matches when
             * from <= pos <= to, so at a shared boundary such as 0-5 and 5-10 with pos 5 either
             * cue may be returned.
             */
            val index = elements.binarySearch {
                when {
                    it.to < pos -> -1
                    it.from > pos -> 1
                    else -> 0
                }
            }
            return if (index >= 0) elements[index] else null
        }

        private fun parseVtt(vtt: String): List<VttElement> {
            val blocks = vtt.splitToSequence("\n\n")
            // The first blank-line-separated block must be exactly "WEBVTT", so header text or
            // CRLF line endings make the whole file fail here.
            if (blocks.firstOrNull() != "WEBVTT") throw Exception("Not a valid VTT file (missing WEBVTT)")

            // Cue timing line followed by the image path with its sprite rectangle
            val blockRegex = Regex("^(\\S+)\\s+-->\\s+(\\S+)\\n([^\\n]+)#xywh=(\\d+),(\\d+),(\\d+),(\\d+)\$", RegexOption.MULTILINE)

            return blocks.drop(1).mapNotNull {
                val match = blockRegex.matchEntire(it.trimEnd('\n'))
                if (match != null) {
                    val values = match.groupValues
                    // Truncation to whole seconds means 00:00:04.900 becomes 4.0.
                    val from = TimeUnit.MICROSECONDS.toSeconds(WebvttParserUtil.parseTimestampUs(values[1])).toDouble()
                    val to = TimeUnit.MICROSECONDS.toSeconds(WebvttParserUtil.parseTimestampUs(values[2])).toDouble()
                    val path = values[3]
                    val x = values[4].toInt()
                    val y = values[5].toInt()
                    val w = values[6].toInt()
                    val h = values[7].toInt()
                    return@mapNotNull VttElement(from, to, path, x, y, w, h)
                } else {
                    // Whitespace-only blocks are skipped silently; any other unmatched block is
                    // logged and dropped.
                    if (!it.matches(Regex("^[\n\t ]*\$"))) {
                        Timber.w("Invalid VTT element: $it")
                    }
                    return@mapNotNull null
                }
            }.toList()
        }
    }

    private var vttDeferred: Deferred<Vtt>? = null

    override suspend fun getThumbnailData(pos: Double): ThumbnailData? {
        val maybeVtt = try {
            // Cancellation from a later update() returns null without logging.
            vttDeferred?.await()
        } catch (e: Throwable) {
            if (e !is CancellationException) {
                Timber.w(e)
            }
            null
        }
        if (maybeVtt == null) return null
        val maybeElement = maybeVtt.findElement(pos)
        // Rect takes left, top, right, bottom, so x=160, y=90, w=160, h=90 gives Rect(160, 90,
        // 320, 180).
        return maybeElement?.let { element -> ThumbnailData(maybeVtt.baseUrl + element.path, Rect(element.x, element.y, element.x + element.w, element.y + element.h)) }
    }

    override fun update() {
        vttDeferred?.cancel()
        vttDeferred = null
        val url = this.url ?: return
        // Thumbnail paths are relative to the directory of the VTT file
        val baseUrl = url.substring(0, url.lastIndexOf('/') + 1)
        val request = Request.Builder()
            .url(url)
            .build()

        Timber.d("Updating vtt deferred with url = $url")

        vttDeferred = scope.async(Dispatchers.IO, CoroutineStart.LAZY) {
            // Throwing here makes await() throw, which getThumbnailData logs and turns into null.
            val string = okHttpClient.newCall(request).execute().body?.string() ?: throw Exception("No VTT content")
            return@async Vtt(baseUrl, string)
        }
    }
}
